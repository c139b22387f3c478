/*
 * Resets the IM SDK's unread counters for a list of peer accounts, such as the list
 * BtrRecentContact.getUnreadSessionIds returns.
 */
package com.dorvorix.app.im.main.helper;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;

public class UnreadMessageCountHelper {

    /**
     * Clears the IM SDK's unread count of each peer account.
     */
    public static void clearUnreadCount(List<String> accounts) {
        for (String account : accounts) {
            // Null or empty accounts are skipped; every other one is cleared as a P2P session.
            if (!TextUtils.isEmpty(account)) {
                NIMClient.getService(MsgService.class).clearUnreadCount(account, SessionTypeEnum.P2P);
            }
        }
    }
}
