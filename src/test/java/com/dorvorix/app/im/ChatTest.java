/*
 * Robolectric tests of the customer-service chat screen, run against ImTestBase's server and the
 * NimRemote message archive. The helpers drive the screen as a user would: send types and taps
 * send, button finds the toolbar buttons, click taps a view in a dialog, and pick answers a picker
 * with a file. Each test opens a chat through connectedChat or chat(...), then uses await and
 * later for the asynchronous steps before asserting on archived messages, started intents and the
 * latest dialog.
 */
package com.dorvorix.app.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.dorvorix.app.im.preference.Preferences;
import com.dorvorix.app.im.session.activity.BtrP2PMessageActivity;
import com.dorvorix.app.im.session.activity.WebViewActivity;
import com.dorvorix.app.im.session.extension.EvaluationAttachment;
import com.dorvorix.app.im.session.extension.OrderAttachment;
import com.dorvorix.app.im.view.dialog.EvaluateDialog;
import com.dorvorix.app.im.view.dialog.MessageDialog;
import com.netease.nimlib.NimRemote;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the customer-service chat, and its rules. */
public class ChatTest extends ImTestBase {

    /**
     * Going through the input field and the send button means the screen's own send rules apply,
     * such as asking to reconnect.
     */
    private static void send(BtrP2PMessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.nim_message_edit)).setText(text);
        chat.findViewById(R.id.nim_send_button).performClick();
    }

    /** The toolbar's buttons: history, phone, close. */
    private static View button(BtrP2PMessageActivity chat, int i) {
        ViewGroup toolbar = chat.getToolBar();
        // The buttons are the children of the first LinearLayout among the toolbar's children, and
        // i picks one of them.
        for (int c = 0; ; c++) if (toolbar.getChildAt(c) instanceof LinearLayout) return ((ViewGroup) toolbar.getChildAt(c)).getChildAt(i);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void connectsSendsTheOrderCardThenTextTalksAndCloses() {
        BtrP2PMessageActivity chat = connectedChat();
        // The order card is sent on connecting without any user action, so the test waits for it
        // to reach the archive before reading it.
        await(() -> NimRemote.archive().stream().anyMatch(m -> m.getAttachment() instanceof OrderAttachment));
        IMMessage card = NimRemote.archive().stream().filter(m -> m.getAttachment() instanceof OrderAttachment).findFirst().get();
        assertEquals("kf_1001", card.getSessionId());
        assertEquals("SO202401010001", ((OrderAttachment) card.getAttachment()).getOrderInfo().orderNo);
        await(() -> "示例平台客服-小云".equals(chat.getTitle().toString()));

        NimRemote.receiveNotification("sys_msg", ""); // a notice without content is passed over
        send(chat, "你好");
        assertEquals("你好", lastArchived().getContent());
        server.say(server.sessionOf(USER, 1), "您好，请问有什么可以帮您");
        await(() -> text(chat, "请问有什么可以帮您") != null);

        // The phone button may still be hidden right after connecting, so the test waits for it to
        // become visible before clicking.
        await(() -> button(chat, 1).getVisibility() == View.VISIBLE);
        button(chat, 1).performClick();
        // Each getNextStartedActivity takes the next started intent in order, so the one read
        // after the history click is the history screen.
        assertEquals("tel:400-800-0001", shadowOf(chat).getNextStartedActivity().getDataString());
        button(chat, 0).performClick();
        Intent history = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), history.getComponent().getClassName());
        // startsWith checks the account, token, channel and agent account kf_1001 in the query and
        // leaves any later parameters unchecked.
        assertTrue(history.getStringExtra("URL").startsWith(BTR_IM.HOST + "/h5/#/history?accId=user_1&accToken=token_1&req_channel=APP&to=kf_1001"));

        button(chat, 2).performClick();
        // On the close confirmation, the negative button ends the session, which the wait for
        // sessionOf to return 0 then shows.
        click(ShadowDialog.getLatestDialog(), R.id.btn_negative);
        await(() -> server.sessionOf(USER, 1) == 0);
        // The evaluation dialog follows after a delay, which later(1300) covers before the wait
        // for it.
        later(1300);
        await(() -> ShadowDialog.getLatestDialog() instanceof EvaluateDialog);
    }

    /** Picks through an action of the panel: the picker's answer comes back to the chat. */
    private static void pick(BtrP2PMessageActivity chat, String action, File file) {
        // The more button is tapped only while the panel is hidden, so an already open panel is
        // left as it is.
        if (chat.findViewById(R.id.nim_actions_layout).getVisibility() != View.VISIBLE) chat.findViewById(R.id.nim_more_button).performClick();
        click(text(chat, action));
        // Actions that first show a list dialog get item 1, the album choice, so the result comes
        // back as a file Uri in setData.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView(); // take a picture, choose one
            choices.performItemClick(choices, 1, 1);
        }
        // request(chat) gives the activity that was started for a result; answering it with
        // RESULT_OK and the file plays the picker's part.
        Intent request = request(chat).intent;
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void sendsPictureAndVideoAndKeepsTheGroupsDraft() throws Exception {
        BtrP2PMessageActivity chat = connectedChat();
        // Empty temporary files are enough, since the assertions check only the message type and
        // the session.
        File picture = File.createTempFile("photo", ".jpg"), video = File.createTempFile("clip", ".mp4");
        pick(chat, "图片", picture);
        assertEquals(MsgTypeEnum.image, lastArchived().getMsgType());
        pick(chat, "视频", video);
        assertEquals(MsgTypeEnum.video, lastArchived().getMsgType());
        assertEquals("kf_1001", lastArchived().getSessionId());

        EditText edit = chat.findViewById(R.id.nim_message_edit);
        edit.setText("草稿内容");
        // Pausing saves the input under the key USER + 1, the user plus group 1; resuming puts it
        // back into the field that was cleared in between.
        fragment(chat).onPause();
        assertEquals("草稿内容", Preferences.getString(USER + 1));
        edit.setText("");
        fragment(chat).onResume();
        assertEquals("草稿内容", edit.getText().toString());
    }

    @Test
    public void disconnectByTheAgentOffersTheEvaluation() {
        BtrP2PMessageActivity chat = connectedChat();
        await(() -> text(chat, "SO202401010001") != null); // the connect's answers are in
        server.endSession(server.sessionOf(USER, 1), false);
        await(() -> !fragment(chat).isConnectingSession());
        later(1300);
        await(() -> ShadowDialog.getLatestDialog() instanceof EvaluateDialog);
        Dialog evaluate = ShadowDialog.getLatestDialog();
        assertNotNull(text(evaluate.getWindow().getDecorView(), "小云"));
        // Submit stays disabled until both ratings are chosen; problem-solving 1 and attitude 0
        // come back as "problem solved, service unsatisfactory".
        assertFalse(evaluate.findViewById(R.id.btn_positive).isEnabled());
        click(evaluate, R.id.btn_problemSolving_1);
        click(evaluate, R.id.btn_attitude_0);
        click(evaluate, R.id.btn_positive);
        await(() -> lastArchived().getAttachment() instanceof EvaluationAttachment);
        assertTrue(((EvaluationAttachment) lastArchived().getAttachment()).getContent().endsWith("问题已解决，服务不满意"));
    }

    @Test
    public void refusedSupplierShowsItsMessageAndSendingAsksToConnect() {
        // These params target supplier 5002, whose connection is refused, so the refusal text
        // appears in the chat.
        BtrP2PMessageActivity chat = chat("{\"mode\":\"2\",\"supplierId\":\"5002\"}", null);
        await(() -> text(chat, "商家当前不在服务时间") != null);
        // Comparing archive sizes shows nothing was sent; instead the refused chat offers to
        // reconnect in a MessageDialog.
        int archived = NimRemote.archive().size();
        send(chat, "在吗");
        assertEquals(archived, NimRemote.archive().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新连接"));
    }

    @Test
    public void queueingRetargetsMessagesOffersRequeueAndCancels() throws Exception {
        // Connecting user_2 to group 2 first makes this chat, opened for the question 技术故障反馈, wait
        // in the queue.
        post("/api/session/establish", "user_2", "{\"toGroupId\":2}");
        BtrP2PMessageActivity chat = chat("{}", "技术故障反馈");
        await(() -> text(chat, "下一位即为您服务") != null);

        send(chat, "排队中留言");
        // While the chat is queued, messages go to sys_msg instead of an agent and carry groupId
        // and queueId in their remote extension.
        IMMessage queued = lastArchived();
        assertEquals("sys_msg", queued.getSessionId());
        assertEquals(2L, ((Number) queued.getRemoteExtension().get("groupId")).longValue());
        assertNotNull(queued.getRemoteExtension().get("queueId"));

        fragment(chat).distributeToGroup(); // establish again while queued: code 4
        await(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否要重新排队") != null);

        // Cancelling the queue asks for confirmation, and the positive button confirms it.
        text(chat, "取消排队").performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btn_positive);
        await(() -> text(chat, "下一位即为您服务") == null && text(chat, "排队中留言") == null); // its row leaves after its animation
        await(() -> !fragment(chat).isQueueing()); // the backend tells the queue changed
    }
}
