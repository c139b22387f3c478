/*
 * Holds one service group's sessions for the recent list and the chat screen: a current session,
 * earlier sessions in the order they were replaced or added, an optional queue entry, the group
 * name and the latest IM message. setCurrentSession grows the history as sessions change, and
 * getLatestSession picks which of the three sources stands for the contact. copy gives a separate
 * history list while sharing the session, queue and message objects.
 */
package com.dorvorix.app.im.entity;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.dorvorix.app.im.webservice.response.CurrentQueue;
import com.dorvorix.app.im.webservice.response.SessionsDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个客服分组的最近会话：当前会话、历史会话与排队
 */
public class BtrRecentContact implements Serializable {
    private SessionsDate currentSession;
    /**
     * Never null: it starts empty, copy replaces it with a new list, and no setter assigns it.
     * Callers add to it directly through getHistorySessions.
     */
    private List<SessionsDate> historySessions = new ArrayList<>();
    private CurrentQueue currentQueue;
    private String groupName;
    private IMMessage latestMessage;

    public static BtrRecentContact copy(BtrRecentContact contact) {
        BtrRecentContact copy = new BtrRecentContact();
        copy.currentSession = contact.currentSession;
        // A new list, so adding to one contact's history does not change the other's; the session
        // objects themselves are shared.
        copy.historySessions = new ArrayList<>(contact.historySessions);
        copy.currentQueue = contact.currentQueue;
        copy.groupName = contact.groupName;
        copy.latestMessage = contact.latestMessage;
        return copy;
    }

    /**
     * The current session, else the last history session, else the queue's session.
     */
    public SessionsDate getLatestSession() {
        if (currentSession != null) return currentSession;
        // The last history entry is the one most recently replaced or added.
        if (!historySessions.isEmpty()) return historySessions.get(historySessions.size() - 1);
        // Null when there is no session and no queue, or when the queue has no session.
        return currentQueue == null ? null : currentQueue.getSessionsDate();
    }

    /**
     * The peer accounts of this contact's sessions.
     */
    public ArrayList<String> getUnreadSessionIds() {
        ArrayList<String> ids = new ArrayList<>();
        // Takes each session's getTo as is, so the list may hold nulls or repeats;
        // UnreadMessageCountHelper skips the empty ones.
        for (SessionsDate session : historySessions) ids.add(session.getTo());
        if (currentSession != null) ids.add(currentSession.getTo());
        return ids;
    }

    public SessionsDate getCurrentSession() {
        return currentSession;
    }

    /**
     * The session replaced (ended, or followed by another) becomes the last history session.
     */
    public void setCurrentSession(SessionsDate currentSession) {
        // Compares by reference, so setting the same object again adds nothing, and setting null
        // moves the current session into history. Example: current c1, then set c2, gives history
        // [..., c1] and current c2.
        if (this.currentSession != null && this.currentSession != currentSession) historySessions.add(this.currentSession);
        this.currentSession = currentSession;
    }

    public List<SessionsDate> getHistorySessions() {
        return historySessions;
    }

    public CurrentQueue getCurrentQueue() {
        return currentQueue;
    }

    public void setCurrentQueue(CurrentQueue currentQueue) {
        this.currentQueue = currentQueue;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLatestMessage(IMMessage latestMessage) {
        this.latestMessage = latestMessage;
    }
}
