/*
 * Holds current and history lists of SessionsDate plus a map from string keys to names, as a plain
 * bean with no logic. Each of the three may be null if never set, since no defaults are assigned.
 */
package com.dorvorix.app.im.webservice.response;

import java.util.List;
import java.util.Map;

public class RecentSession {
    private List<SessionsDate> currentSessions;
    private List<SessionsDate> historySessions;
    private Map<String, String> targetNameMap;

    public List<SessionsDate> getCurrentSessions() {
        return currentSessions;
    }

    public void setCurrentSessions(List<SessionsDate> currentSessions) {
        this.currentSessions = currentSessions;
    }

    public List<SessionsDate> getHistorySessions() {
        return historySessions;
    }

    public void setHistorySessions(List<SessionsDate> historySessions) {
        this.historySessions = historySessions;
    }

    public Map<String, String> getTargetNameMap() {
        return targetNameMap;
    }

    public void setTargetNameMap(Map<String, String> targetNameMap) {
        this.targetNameMap = targetNameMap;
    }

}
