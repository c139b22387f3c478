package com.dorvorix.app.im.webservice.response;

import java.util.List;

/**
 * Body of createForwardMsg. The caller hands its List<AbbreviatedMsgEntity> in as List<String>
 * (ForwardChoosePersonActivity), so abbreviatedMsg is declared List<?>: the JSON converter then
 * writes each entry by its runtime type, as an object {fromNick, summary}.
 */
public class CreateForwardMsgEntity {

    private List<String> msgIds;
    private List<String> targetAccounts;
    private List<String> targetGroupIds;
    private List<?> abbreviatedMsg;
    private String firstDate;
    private String lastDate;
    private String source;

    public void setMsgIds(List<String> msgIds) {
        this.msgIds = msgIds;
    }

    public void setTargetAccounts(List<String> targetAccounts) {
        this.targetAccounts = targetAccounts;
    }

    public void setTargetGroupIds(List<String> targetGroupIds) {
        this.targetGroupIds = targetGroupIds;
    }

    public void setAbbreviatedMsg(List<String> abbreviatedMsg) {
        this.abbreviatedMsg = abbreviatedMsg;
    }

    public void setFirstDate(String firstDate) {
        this.firstDate = firstDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
