/*
 * Serializable bean for queue information: target organization and group, rank and queue start
 * time. Two getters build values lazily. getAttachment creates an empty QueueAttachment on the
 * first call, and getSessionsDate derives a SessionsDate from the queue's fields once and caches
 * it. Because of that cache, changing target fields after the first getSessionsDate call does not
 * alter the returned object. setSessionsDate replaces it outright.
 */
package com.dorvorix.app.im.webservice.response;

import com.dorvorix.app.im.session.extension.QueueAttachment;

import java.io.Serializable;

/**
 * <pre>
 *     desc   : 当前的排队信息
 * </pre>
 */

public class CurrentQueue implements Serializable {
    private int queueId;
    private long targetGroupId;
    private int targetOrgId;
    private int targetImOrgId;
    private String targetOrgName;
    private int targetOrgType;
    private int rank;
    private String startQueueTime;
    private QueueAttachment attachment;
    /**
     * The start time is kept twice, as a string and as milliseconds. Only the millisecond value
     * feeds getSessionsDate.
     */
    private long startQueueTimeMills;
    private String targetGroupName;

    private SessionsDate sessionsDate;

    public int getQueueId() {
        return queueId;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    public long getTargetGroupId() {
        return targetGroupId;
    }

    public void setTargetGroupId(long targetGroupId) {
        this.targetGroupId = targetGroupId;
    }

    public int getTargetImOrgId() {
        return targetImOrgId;
    }

    public void setTargetImOrgId(int targetImOrgId) {
        this.targetImOrgId = targetImOrgId;
    }

    public int getTargetOrgId() {
        return targetOrgId;
    }

    public void setTargetOrgId(int targetOrgId) {
        this.targetOrgId = targetOrgId;
    }

    public String getTargetOrgName() {
        return targetOrgName;
    }

    public void setTargetOrgName(String targetOrgName) {
        this.targetOrgName = targetOrgName;
    }

    public int getTargetOrgType() {
        return targetOrgType;
    }

    public void setTargetOrgType(int targetOrgType) {
        this.targetOrgType = targetOrgType;
    }

    public String getStartQueueTime() {
        return startQueueTime;
    }

    public void setStartQueueTime(String startQueueTime) {
        this.startQueueTime = startQueueTime;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Never returns null: a missing attachment is replaced by a new empty QueueAttachment, which
     * is stored so later calls return the same instance.
     */
    public QueueAttachment getAttachment() {
        if (attachment == null) {
            attachment = new QueueAttachment();
        }
        return attachment;
    }

    public long getStartQueueTimeMills() {
        return startQueueTimeMills;
    }

    public void setStartQueueTimeMills(long startQueueTimeMills) {
        this.startQueueTimeMills = startQueueTimeMills;
    }

    public void setAttachment(QueueAttachment attachment) {
        this.attachment = attachment;
    }

    public String getTargetGroupName() {
        return targetGroupName;
    }

    public void setTargetGroupName(String targetGroupName) {
        this.targetGroupName = targetGroupName;
    }

    public SessionsDate getSessionsDate() {
        // Built from the current field values only when nothing is cached. A non-null value passed
        // to setSessionsDate is returned as is.
        if (sessionsDate == null) {
            sessionsDate = new SessionsDate();
            sessionsDate.setStartTime(startQueueTimeMills);
            sessionsDate.setToGroupId(targetGroupId);
            sessionsDate.setToImOrganizationId(targetImOrgId);
            sessionsDate.setToGroupName(targetGroupName);
            // The int org id becomes a string by concatenation, so 42 gives "42" and an unset id
            // gives "0".
            sessionsDate.setToOrganizationId(targetOrgId + "");
            sessionsDate.setToOrganizationType(targetOrgType);
        }
        return sessionsDate;
    }

    public void setSessionsDate(SessionsDate sessionsDate) {
        this.sessionsDate = sessionsDate;
    }
}
