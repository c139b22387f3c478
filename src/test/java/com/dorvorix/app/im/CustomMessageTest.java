/*
 * Robolectric tests that drive a connected service-desk chat through the custom messages it draws
 * and check what each one does. The first test covers the agent-connected tip, the order card that
 * copies its number, the transfer tips pushed through NimRemote.receiveCustom, and the disconnect
 * tip with its reconnect link. The second test has the backend server transfer the session to
 * group 101, then checks that the chat closes and starts a chat for that group. Both tests rely on
 * ImTestBase starting the server and logging in as USER before each test, and on await pumping the
 * main looper until a view appears.
 */
package com.dorvorix.app.im;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvorix.app.im.entity.BtrRecentContact;
import com.dorvorix.app.im.session.activity.BtrP2PMessageActivity;
import com.netease.nimlib.NimRemote;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the custom messages in the chat; and a transfer reopening the target group's chat (job 8). */
public class CustomMessageTest extends ImTestBase {

    @Test
    public void drawsOrderConnectTransferAndDisconnectTips() {
        // connectedChat returns only once the fragment reports that it is connecting the session,
        // so the tips below belong to a live session.
        BtrP2PMessageActivity chat = connectedChat();
        await(() -> text(chat, "[示例平台客服]小云 正在为您服务") != null);

        // text matches by substring over shown views only, so the order number is found once the
        // card is drawn.
        await(() -> text(chat, "SO202401010001") != null);
        text(chat, "SO202401010001").performClick();
        assertEquals("复制单号成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reading the primary clip shows that the copy reached the clipboard, not just that the
        // toast appeared.
        assertEquals("SO202401010001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // This payload carries a targetStatus that is online and not busy, so the tip row draws
        // the target's status.
        NimRemote.receiveCustom("kf_1001", "{\"type\":\"TRANSFER_TARGET\",\"originSessionId\":77,\"targetGroupId\":101,\"originGroupId\":1,"
                + "\"fromInfo\":{\"nickName\":\"小云\",\"organizationName\":\"示例平台客服\",\"organizationType\":2},"
                + "\"originInfo\":{\"nickName\":\"小云\",\"organizationName\":\"示例平台客服\",\"organizationType\":2},"
                + "\"targetInfo\":{\"nickName\":\"王经理\",\"organizationType\":1},"
                + "\"targetStatus\":{\"onlineStatus\":true,\"workingStatus\":\"WORKING\",\"isBusy\":false}}");
        // The connected tip names the transfer target from targetInfo.
        await(() -> text(chat, "王经理正在为您服务") != null);
        assertNotNull(text(chat, "会话已转接给 王经理"));
        ((View) text(chat, "[示例平台客服]小云与[示例平台客服]小云的会话记录").getParent()).performClick();
        // Only the URL's tail is checked, since its start follows the configured host; the query
        // carries the login account, the token and the originSessionId 77 from the payload.
        assertTrue(shadowOf(chat).getNextStartedActivity().getStringExtra("URL").endsWith("/h5/#/conversation?accId=user_1&accToken=token_1&req_channel=APP&sessionId=77"));
        RecyclerView list = chat.findViewById(R.id.nim_message_list);
        // The count is kept so that the next push can be seen as exactly one more row.
        int tips = list.getAdapter().getItemCount();
        // This payload has the same type but no targetStatus.
        NimRemote.receiveCustom("kf_1001", "{\"type\":\"TRANSFER_TARGET\",\"targetInfo\":{\"nickName\":\"王经理\",\"organizationType\":1}}");
        await(() -> list.getAdapter().getItemCount() == tips + 1); // a transfer tip without status
        // The existing tip's holder is rebound to the new row's position, which shows that binding
        // a tip without status hides the status view rather than keeping the earlier row's state.
        RecyclerView.ViewHolder row = list.findContainingViewHolder(text(chat, "王经理正在为您服务"));
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, tips); // its row, recycled for the new tip
        assertEquals(View.GONE, row.itemView.findViewById(R.id.message_item_notification_status).getVisibility());

        // The server ends the session with its second argument false, and this must reach the chat
        // as the disconnect tip.
        server.endSession(server.sessionOf(USER, 1), false);
        await(() -> text(chat, "对方已断开会话") != null);
        text(chat, "重新连接").performClick();
        // A nonzero session id for USER in group 1 shows that the reconnect click opened a new
        // session.
        await(() -> server.sessionOf(USER, 1) != 0);
    }

    @Test
    public void aTransferReopensTheTargetGroupsChat() {
        BtrP2PMessageActivity chat = connectedChat();
        // The server moves the live session to group 101, which the chat learns through its own
        // connection.
        server.transfer(server.sessionOf(USER, 1), 101);
        await(() -> text(chat, "会话已转接给 王经理 并断开连接") != null);
        // Advancing the looper clock by 1600 ms lets the delayed transfer handling run, and that
        // handling closes the chat.
        later(1600);
        await(() -> chat.isFinishing());
        Intent target = shadowOf(chat).getNextStartedActivity();
        // The new chat is told its group through the serialized recent contact's latest session.
        BtrRecentContact contact = (BtrRecentContact) target.getSerializableExtra("BTR_RECENT_CONTACT");
        assertEquals(101, contact.getLatestSession().getToGroupId());
        assertEquals("sp_5001", target.getStringExtra("account"));
    }
}
