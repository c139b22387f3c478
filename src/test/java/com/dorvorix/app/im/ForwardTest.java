/*
 * Tests forwarding chat messages and the limits of the contact chooser. The main test enters
 * forward mode from a message's popup, checks more messages, and passes the chat's
 * start-for-result Intent (with its jsonMap of firstDate and lastDate) into
 * ForwardChoosePersonActivity. It confirms once against an address where nothing listens and once
 * against the server, hands RESULT_OK back to the chat, and opens the forward card that arrives.
 * The other tests check that the chat refuses a forward with nothing checked and that the chooser
 * refuses no contacts or a sixth one. They also check how the chooser's search and chosen strip
 * behave when requests answer in call order.
 */
package com.dorvorix.app.im;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvorix.app.im.session.activity.BtrP2PMessageActivity;
import com.dorvorix.app.im.session.activity.ForwardChatRecordActivity;
import com.dorvorix.app.im.session.activity.ForwardChoosePersonActivity;
import com.dorvorix.app.im.session.extension.ForwardAttachment;
import com.dorvorix.app.im.webservice.response.ForwardChoosePersonEntity;
import com.netease.nimlib.NimRemote;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: forwarding messages and the forwarded record; the contact limit and the empty choices. */
public class ForwardTest extends ImTestBase {
    /**
     * This is the text of the transfer tip's history link; the origin and from agent are the same
     * here.
     */
    private static final String TRANSFER_RECORD = "[示例平台客服]小云与[示例平台客服]小云的会话记录";

    @Test
    public void forwardsCheckedMessagesAndOpensTheRecord() throws Exception {
        BtrP2PMessageActivity chat = connectedChat();
        await(() -> text(chat, "SO202401010001") != null);
        Thread.sleep(1000); // the dates go by the second: the order card a second before the others
        // The server posts this text into the live group-1 session after the pause, so its date
        // differs from the order card's.
        server.say(server.sessionOf(USER, 1), "发票什么时候开");
        // This transfer payload has no targetStatus, since only its history tip is needed as
        // another message to check.
        NimRemote.receiveCustom("kf_1001", "{\"type\":\"TRANSFER_TARGET\",\"originSessionId\":77,\"targetGroupId\":101,\"originGroupId\":1,"
                + "\"fromInfo\":{\"nickName\":\"小云\",\"organizationName\":\"示例平台客服\",\"organizationType\":2},"
                + "\"originInfo\":{\"nickName\":\"小云\",\"organizationName\":\"示例平台客服\",\"organizationType\":2},"
                + "\"targetInfo\":{\"nickName\":\"王经理\",\"organizationType\":1}}");
        await(() -> text(chat, "发票什么时候开") != null && text(chat, TRANSFER_RECORD) != null);

        // The long click opens a popup whose forward item turns on multi-select, shown by the
        // forward bar becoming visible.
        longClick(text(chat, "发票什么时候开"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(text(popup.getContentView(), "转发"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.nim_forward_bar).getVisibility());
        RecyclerView list = chat.findViewById(R.id.nim_message_list);
        // One frame lets the list rebind its rows with their check boxes.
        later(16);
        // The order card and the tip join the long-clicked message, which entering forward mode
        // already checked (the next test unchecks it).
        for (String item : new String[]{"SO202401010001", TRANSFER_RECORD}) {
            click(list.findContainingItemView(text(chat, item)).findViewById(R.id.nim_message_item_check));
        }
        chat.findViewById(R.id.nim_forward_button).performClick();
        Intent request = request(chat).intent;
        HashMap<?, ?> dates = (HashMap<?, ?>) request.getSerializableExtra("jsonMap"); // the order card's, the tip's
        // The dates are compared as strings, which orders them only while both share one
        // fixed-width format; the sleep above keeps them from being equal.
        assertTrue(dates.get("firstDate") + " before " + dates.get("lastDate"),
                ((String) dates.get("firstDate")).compareTo((String) dates.get("lastDate")) < 0);
        ForwardChoosePersonActivity choose = open(ForwardChoosePersonActivity.class, request);
        RecyclerView contacts = choose.findViewById(R.id.recyclerView);
        // The contacts load asynchronously, so the test waits until the first row is laid out.
        await(() -> contacts.findViewHolderForAdapterPosition(0) != null);
        assertNotNull(text(choose, "小云"));
        tap(contacts, 0); // 示例平台客服
        // With the host pointing at a closed port, the confirm below must fail with the network
        // toast and leave the chooser open, so the second confirm retries the same choice.
        BTR_IM.setHost(nowhere()); // a first try that fails
        choose.findViewById(R.id.tv_confirm).performClick();
        await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        BTR_IM.setHost(server.url());
        choose.findViewById(R.id.tv_confirm).performClick();
        await(choose::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());

        // The chooser's result is passed with no data Intent; RESULT_OK alone makes the chat leave
        // forward mode.
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(View.GONE, chat.findViewById(R.id.nim_forward_bar).getVisibility());
        await(() -> text(chat, "kf_1001：发票什么时候开") != null); // the forward card the agent gets, in this chat
        // tap dispatches through the window, so the card's touch listener sees it as well as any
        // click listener.
        tap(text(chat, "kf_1001：发票什么时候开"));
        later(16);
        ForwardChatRecordActivity record = next(chat, ForwardChatRecordActivity.class);
        await(() -> text(record, "发票什么时候开") != null);
        assertNotNull(text(record, "小云"));
        assertNotNull(text(record, "SO202401010001"));
        assertNotNull(text(record, TRANSFER_RECORD));
        // Despite two confirms there is a single ForwardAttachment in the archive.
        assertEquals(1, NimRemote.archive().stream().filter(m -> m.getAttachment() instanceof ForwardAttachment).count()); // one card: the group once
    }

    @Test
    public void forwardingNothingCheckedIsRefused() {
        BtrP2PMessageActivity chat = connectedChat();
        await(() -> text(chat, "SO202401010001") != null);
        longClick(text(chat, "SO202401010001"));
        click(text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "转发"));
        RecyclerView list = chat.findViewById(R.id.nim_message_list);
        later(16);
        // Clicking the check box of the row at position 1 unchecks the message that entering
        // forward mode checked, so nothing is left to send.
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.nim_message_item_check)); // uncheck it
        chat.findViewById(R.id.nim_forward_button).performClick();
        assertEquals("请选择消息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosesAtMostFiveContactsAndNotNone() {
        // Six candidates, one more than the limit, are passed in through dataList.
        ArrayList<ForwardChoosePersonEntity> people = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            ForwardChoosePersonEntity p = new ForwardChoosePersonEntity();
            p.setOtherGroupId("" + i);
            p.setOtherNickname("客服" + i);
            p.setOtherOrganizationType("2");
            people.add(p);
        }
        Intent intent = new Intent().putExtra("dataList", people).putExtra("jsonMap", new HashMap<String, Object>());
        ForwardChoosePersonActivity choose = open(ForwardChoosePersonActivity.class, intent);
        // A confirm with nothing checked is refused with a toast.
        choose.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());

        RecyclerView list = choose.findViewById(R.id.recyclerView);
        for (int i = 0; i < 6; i++) {
            // A frame before each tap lets the adapter finish rebinding after the previous check.
            later(16);
            tap(list, i);
        }
        // The sixth tap is refused. The assertions read the check flag on the test's own entity
        // objects, which the chooser updates: the fifth is checked and the sixth is not.
        assertEquals("最多同时选择5个", ShadowToast.getTextOfLatestToast());
        assertTrue(people.get(4).isCheck());
        assertFalse(people.get(5).isCheck());

        // From here each request runs on the calling thread, so results are in before the next
        // step.
        inCallOrder();
        EditText search = choose.findViewById(R.id.et_search);
        search.setText("技术"); // the backend's 示例技术支持: group 2
        later(16);
        // The search for this text leaves one result, taken from the backend.
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView chosen = choose.findViewById(R.id.rec_h);
        tap(chosen.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete)); // group 1, not among the results
        // Deleting from the chosen strip unchecks the entity even though it is not among the shown
        // results.
        assertFalse(people.get(0).isCheck());

        search.setText("技术");
        search.setText(""); // before the answer for 技术 comes
        later(16);
        // All six passed-in entries are back, not the single result for the earlier query.
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
