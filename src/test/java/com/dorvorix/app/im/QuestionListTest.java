/*
 * Tests how QuestionListActivity turns JSON_DATA into either a question list or a direct route to
 * a chat. Helpers open the chooser, wait for the chat Intent it starts by itself, and read the
 * group id and the ESTABLISH_DATA map from that Intent. The tests check which questions show for
 * an order and the entryId as the MD5 of the concatenated parameters. They also check the question
 * type inferred from which id is present, routing on a single question or mode 2, and reuse of a
 * live earlier session for the same entry. Two error cases close it: an ended session brings the
 * list back, and a failed group-name lookup still dismisses the loading dialog.
 */
package com.dorvorix.app.im;

import android.content.Intent;
import android.view.View;

import com.dorvorix.app.im.entity.BtrRecentContact;
import com.dorvorix.app.im.question.QuestionListActivity;
import com.dorvorix.app.im.session.activity.BtrP2PMessageActivity;
import com.dorvorix.app.im.utils.SignHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the question chooser, and its type inference, entryId and routing rules. */
public class QuestionListTest extends ImTestBase {

    private static QuestionListActivity list(String json) {
        return open(QuestionListActivity.class, new Intent().putExtra(QuestionListActivity.JSON_DATA, json));
    }

    /** The chat the chooser opened by itself for this JSON_DATA. */
    private static Intent routed(String json) {
        QuestionListActivity list = list(json);
        // The wait uses peek so that the Intent stays queued until the get below takes it.
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).getNextStartedActivity();
    }

    private static long group(Intent chat) {
        // The group id is read from the latest session of the serialized recent contact passed to
        // the chat.
        return ((BtrRecentContact) chat.getSerializableExtra("BTR_RECENT_CONTACT")).getLatestSession().getToGroupId();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> establish(Intent chat) {
        return (Map<String, Object>) chat.getSerializableExtra("ESTABLISH_DATA");
    }

    @Test
    public void listsTheOrderQuestionsAndOpensTheChosenGroupsChat() {
        QuestionListActivity list = list("{\"orderId\":\"1001\"}");
        await(() -> text(list, "订单物流查询") != null);
        assertNotNull(text(list, "订单退款问题"));
        assertNull(text(list, "配件质量问题")); // a supplier's question, and no supplier known
        ((View) text(list, "订单物流查询").getParent()).performClick();
        await(() -> list.isFinishing());

        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(BtrP2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, group(chat));
        assertEquals("示例平台客服", ((BtrRecentContact) chat.getSerializableExtra("BTR_RECENT_CONTACT")).getGroupName());
        Map<String, Object> data = establish(chat);
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", "1001");
        // The expected entryId is rebuilt from a map holding only orderId 1001, the one parameter
        // this JSON_DATA carries.
        assertEquals(MD5.getStringMD5(SignHelper.concatParams(params)), data.get("entryId"));
        assertEquals(QuestionListActivity.QuestionType.ORDER, data.get("questionType"));
        assertEquals("订单物流查询", data.get("questionName"));
        Map<?, ?> order = (Map<?, ?>) data.get("order");
        // An order id gives order type 1, while the exchange case below gives 7.
        assertEquals(1, order.get("type"));
        assertEquals("1001", order.get("id"));
    }

    @Test
    public void infersTheTypeAndRoutesByTheNumberOfQuestions() {
        Intent exchange = routed("{\"exchangeGoodsId\":\"9\",\"orderId\":\"1001\"}"); // no exchange questions: group 1
        assertEquals(QuestionListActivity.QuestionType.EXCHANGE, establish(exchange).get("questionType"));
        assertEquals(7, ((Map<?, ?>) establish(exchange).get("order")).get("type"));
        assertEquals(1, group(exchange));

        Intent ret = routed("{\"returnGoodsDetailId\":\"7\"}"); // one question, of the service desk
        assertEquals(QuestionListActivity.QuestionType.RETURN, establish(ret).get("questionType"));
        assertEquals("退货进度查询", establish(ret).get("questionName"));
        assertEquals(1, group(ret));

        Intent inquiry = routed("{\"supplierId\":\"5001\",\"inquiryId\":\"2001\"}"); // one question, of the supplier
        assertEquals(QuestionListActivity.QuestionType.INQUIRY, establish(inquiry).get("questionType"));
        assertEquals(101, group(inquiry));

        Intent direct = routed("{\"mode\":\"2\",\"supplierId\":\"5002\"}"); // mode 2 asks for the route directly
        assertEquals(102, group(direct));
        // A direct route carries no questionName in its establish data.
        assertNull(establish(direct).get("questionName"));

        QuestionListActivity other = list("{\"messageText\":\"hi\"}"); // other: two questions, the user picks
        await(() -> text(other, "技术故障反馈") != null);
        assertNotNull(text(other, "平台使用问题"));
        // With two questions nothing is started, and the user has to pick.
        assertNull(shadowOf(other).peekNextStartedActivity());
    }

    @Test
    public void reopensTheEarlierSessionOfTheSameEntry() {
        String json = "{\"mode\":\"2\",\"orderId\":\"1001\"}";
        // connectedChat opens the same JSON as json, so its group-1 session belongs to that entry.
        connectedChat();
        long session = server.sessionOf(USER, 1);

        // Without mode the parameters differ, so the entry is another one and the list shows
        // instead of the old session.
        QuestionListActivity list = list(json.replace("\"mode\":\"2\",", ""));
        await(() -> text(list, "订单物流查询") != null);
        assertNull(shadowOf(list).peekNextStartedActivity()); // another entry: the list

        Intent chat = routed(json);
        // The routed chat carries the same session id as the one still live on the server.
        assertEquals(session, ((BtrRecentContact) chat.getSerializableExtra("BTR_RECENT_CONTACT")).getCurrentSession().getSessionId());
    }

    @Test
    public void showsTheListWhenTheEarlierSessionOfTheEntryHasEnded() {
        BtrP2PMessageActivity chat = chat("{\"orderId\":\"1001\"}", "订单物流查询");
        await(() -> fragment(chat).isConnectingSession());
        // Ending the session leaves the entry with an earlier session that is no longer live.
        server.endSession(server.sessionOf(USER, 1), false);
        inCallOrder(); // the entry lookup answers first: a session, that no recent contact carries now
        QuestionListActivity list = list("{\"orderId\":\"1001\"}");
        // The list shows, so an ended session is not reopened.
        await(() -> text(list, "订单物流查询") != null);
    }

    @Test
    public void aFailedGroupNameLookupClosesTheLoading() throws Exception {
        // inCallOrder is set before create so that the route request is made on the calling
        // thread.
        inCallOrder();
        // Only create() runs, not setup().
        Robolectric.buildActivity(QuestionListActivity.class, new Intent().putExtra(QuestionListActivity.JSON_DATA,
                "{\"mode\":\"2\",\"orderId\":\"1001\"}")).create(); // the route is asked; its answer waits
        // The host changes after the route request was made, so the group-name request goes to a
        // closed port and fails.
        BTR_IM.setHost(nowhere()); // the group name is asked where nothing listens
        await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // Even after the failure the loading dialog must be dismissed.
        assertFalse(DialogMaker.isShowing());
    }
}
