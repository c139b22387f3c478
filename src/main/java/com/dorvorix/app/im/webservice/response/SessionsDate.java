/*
 * A single customer-service session record, filled by the JSON converter from the backend's fields
 * and read through getters. Only the group fields, the organization fields and startTime have
 * setters, so client code can fill or overwrite just those after parsing, while sessionId, from,
 * to and endTime keep what was parsed. It is Serializable, so it can be written out with Java
 * serialization as a whole.
 */
package com.dorvorix.app.im.webservice.response;

import java.io.Serializable;

/**
 * One customer-service session of the user: to is the agent's account, sessionId > 0 for a real
 * session (a queue entry's derived one has 0); endTime is 0 while the session is open.
 */
public class SessionsDate implements Serializable {

    /**
     * A long that stays 0 when the JSON leaves it out, so a record without a sessionId counts as a
     * derived one.
     */
    private long sessionId;
    private String from;
    private String to;
    private long toGroupId;
    private String toGroupName;
    /**
     * This is a String while toImOrganizationId is an int; they are separate fields and neither is
     * converted into the other here.
     */
    private String toOrganizationId;
    private int toOrganizationType;
    private int toImOrganizationId;
    private long startTime;
    /**
     * Like sessionId, it is 0 when absent, and with no setter it keeps the parsed value.
     */
    private long endTime;

    public long getSessionId() {
        return sessionId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getToGroupId() {
        return toGroupId;
    }

    public void setToGroupId(long toGroupId) {
        this.toGroupId = toGroupId;
    }

    public String getToGroupName() {
        return toGroupName;
    }

    public void setToGroupName(String toGroupName) {
        this.toGroupName = toGroupName;
    }

    public String getToOrganizationId() {
        return toOrganizationId;
    }

    public void setToOrganizationId(String toOrganizationId) {
        this.toOrganizationId = toOrganizationId;
    }

    public int getToOrganizationType() {
        return toOrganizationType;
    }

    public void setToOrganizationType(int toOrganizationType) {
        this.toOrganizationType = toOrganizationType;
    }

    public int getToImOrganizationId() {
        return toImOrganizationId;
    }

    public void setToImOrganizationId(int toImOrganizationId) {
        this.toImOrganizationId = toImOrganizationId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
