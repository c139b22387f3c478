/*
 * Talks to the backend web service about the logged-in user's customer-service state and opens
 * chats from it. querySystemAccount fills two static fields that other code reads.
 * getClientRecentSession joins two requests into one BtrRecentContact per service group, keyed by
 * group id and kept in first-seen order. startBtrP2PMessageActivity looks up the group's contact
 * among these, or builds one that has only a queue and a name fetched separately. It then starts
 * BtrP2PMessageActivity with the P2P customization and a toolbar titled from the group name.
 */
package com.dorvorix.app.im;

import android.app.Activity;
import android.text.TextUtils;

import com.dorvorix.app.im.entity.BtrRecentContact;
import com.dorvorix.app.im.session.SessionHelper;
import com.dorvorix.app.im.session.activity.BtrP2PMessageActivity;
import com.dorvorix.app.im.ui.ToolBarStyle;
import com.dorvorix.app.im.webservice.WebService;
import com.dorvorix.app.im.webservice.observer.WebObserver;
import com.dorvorix.app.im.webservice.response.CurrentQueue;
import com.dorvorix.app.im.webservice.response.RecentSession;
import com.dorvorix.app.im.webservice.response.ResponseData;
import com.dorvorix.app.im.webservice.response.SessionsDate;
import com.dorvorix.app.im.webservice.response.SystemAccountData;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BTR_IMService {
    /**
     * Filled by querySystemAccount: while queueing with the cached queue open, messages go to the
     * system account.
     */
    public static boolean queueCachedOpen;
    /**
     * The backend's system account; null until querySystemAccount has succeeded with a model.
     */
    public static String systemAccount;

    public static void querySystemAccount() {
        WebService.getService().querySystemAccount().subscribe(new WebObserver<ResponseData<SystemAccountData>>() {
            @Override
            public void success(ResponseData<SystemAccountData> data) {
                // A response without a model leaves both fields at their previous values.
                if (data.getModel() != null) {
                    systemAccount = data.getModel().getAccount();
                    queueCachedOpen = data.getModel().isQueueCachedOpen();
                }
            }
        });
    }

    /**
     * One contact per group, from the recent sessions (current and history), the current queues and
     * the group names; delivered on the main thread, empty when a request fails.
     */
    public static Single<ArrayList<BtrRecentContact>> getClientRecentSession() {
        // zip waits for both requests; if either fails, onErrorReturn turns the error into an
        // empty list, so callers cannot tell a failure apart from having no contacts.
        return Single.zip(WebService.getService().getClientRecentSessionWithName(), WebService.getService().getUserCurrentQueue(),
                (sessions, queues) -> {
                    // LinkedHashMap keeps contacts in the order their groups first appear: history
                    // sessions first, then current sessions, then queues.
                    Map<Long, BtrRecentContact> contacts = new LinkedHashMap<>();
                    RecentSession recent = sessions.getModel();
                    if (recent != null) {
                        Map<String, String> names = recent.getTargetNameMap();
                        if (recent.getHistorySessions() != null) {
                            // History goes in before current sessions because setCurrentSession
                            // moves a replaced session to the end of history. Example: group 7
                            // with history h1 and current sessions c1 then c2 ends with history
                            // [h1, c1] and current c2.
                            for (SessionsDate session : recent.getHistorySessions()) {
                                contact(contacts, session.getToGroupId(), names).getHistorySessions().add(session);
                            }
                        }
                        if (recent.getCurrentSessions() != null) {
                            for (SessionsDate session : recent.getCurrentSessions()) {
                                contact(contacts, session.getToGroupId(), names).setCurrentSession(session);
                            }
                        }
                    }
                    if (queues.getModel() != null) {
                        for (CurrentQueue queue : queues.getModel()) {
                            // Queues pass no name map; a queue's target group name is used only
                            // when the sessions left the group name empty.
                            BtrRecentContact contact = contact(contacts, queue.getTargetGroupId(), null);
                            contact.setCurrentQueue(queue);
                            if (TextUtils.isEmpty(contact.getGroupName())) contact.setGroupName(queue.getTargetGroupName());
                        }
                    }
                    // The map's values are copied into a new ArrayList in insertion order.
                    return new ArrayList<>(contacts.values());
                }).onErrorReturn(e -> new ArrayList<>());
    }

    /**
     * Finds or creates the contact for groupId. The name map is keyed by the id as a string, so 42
     * looks up "42". A name is filled only while the contact has none, so the first non-empty name
     * wins, and a missing name is retried on later calls.
     */
    private static BtrRecentContact contact(Map<Long, BtrRecentContact> contacts, long groupId, Map<String, String> names) {
        BtrRecentContact contact = contacts.get(groupId);
        if (contact == null) {
            contact = new BtrRecentContact();
            contacts.put(groupId, contact);
        }
        if (names != null && TextUtils.isEmpty(contact.getGroupName())) {
            contact.setGroupName(names.get(groupId + ""));
        }
        return contact;
    }

    /**
     * Opens the chat of the group: its recent contact when there is one, else a new contact queued
     * for the group, named by getMerchantNameByGroupIds first (the chat's title needs the name).
     */
    public static void startBtrP2PMessageActivity(Activity activity, long groupId, boolean needConnect) {
        // Each call reissues both recent-session requests. A group matches only through its latest
        // session, so a contact whose queue carries no session is not found and a new one is
        // built.
        getClientRecentSession().subscribe(contacts -> {
            for (BtrRecentContact item : contacts) {
                if (item.getLatestSession() != null && item.getLatestSession().getToGroupId() == groupId) {
                    startBtrP2PMessageActivity(activity, item, needConnect);
                    return;
                }
            }
            // The fallback contact holds only a queue with the target group id; its name comes
            // from a separate request.
            BtrRecentContact contact = new BtrRecentContact();
            CurrentQueue queue = new CurrentQueue();
            queue.setTargetGroupId(groupId);
            contact.setCurrentQueue(queue);
            HashMap<String, ArrayList<String>> map = new HashMap<>();
            // Request body is {"groupIds": ["<id>"]}, and the answer maps that id string to a
            // name.
            map.put("groupIds", new ArrayList<>(Collections.singletonList(groupId + "")));
            WebService.getService().getMerchantNameByGroupIds(map).subscribe(new WebObserver<ResponseData<Map<String, String>>>() {
                @Override
                public void success(ResponseData<Map<String, String>> data) {
                    if (data.getModel() != null) contact.setGroupName(data.getModel().get(groupId + ""));
                    // The chat starts even when the model is missing; the title then falls back to
                    // BTR_IM_UI's default.
                    startBtrP2PMessageActivity(activity, contact, needConnect);
                }
            });
        });
    }

    private static void startBtrP2PMessageActivity(Activity activity, BtrRecentContact contact, boolean needConnect) {
        ToolBarStyle style = new ToolBarStyle();
        // The toolbar title is the group name, or the generic one when the name is empty.
        style.titleString = BTR_IM_UI.getBtrSessionTitle(contact);
        BtrP2PMessageActivity.start(activity, contact, SessionHelper.getP2pCustomization(), style, needConnect);
    }
}
