/*
 * Checks what the shared IM set-up leaves behind: the logged-in account and its token, the system
 * account, the queue flag, and a host on the loopback address. It then checks that an incoming
 * custom message of type CONNECT becomes a ConnectAttachment, and that a notification from the
 * system account reaches a registered observer.
 */
package com.dorvorix.app.im;

import com.dorvorix.app.im.preference.Preferences;
import com.dorvorix.app.im.session.extension.ConnectAttachment;
import com.netease.nimlib.NimRemote;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: set-up and login. */
public class SetUpTest extends ImTestBase {

    @Test
    public void loginKeepsAccountParsesCustomMessagesFeedsNotificationsAndLoadsSystemAccount() {
        assertEquals(USER, BTR_IM.getLoginInfo().getAccount());
        assertEquals("token_1", Preferences.getUserToken());
        assertEquals(USER, Preferences.getUserAccount());
        assertEquals("sys_msg", BTR_IMService.systemAccount);
        assertTrue(BTR_IMService.queueCachedOpen);
        assertTrue(BTR_IM.HOST.startsWith("http://127.0.0.1:"));

        assertTrue(NimRemote.receiveCustom("kf_1001", "{\"type\":\"CONNECT\"}").getAttachment() instanceof ConnectAttachment);
        List<Object> got = new ArrayList<>();
        // The observer adds each notification argument to got, so one notification should leave
        // exactly one entry.
        BTR_IM.addCustomNotificationObervable((o, arg) -> got.add(arg), true);
        NimRemote.receiveNotification("sys_msg", "{\"type\":\"SESSION_QUEUE\"}");
        await(() -> got.size() == 1);
    }
}
