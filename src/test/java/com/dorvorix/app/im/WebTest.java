/*
 * Drives the IM web page and its JavaScript bridge, then the backend client. The first test loads
 * a history page, opens chats through the bridge by group and by supplier, and closes pages both
 * through the bridge and with the back key. The second test checks which URLs stay in the view and
 * which origins get geolocation. The third sends failing calls through WebObserver to their
 * toasts, then moves the host away and back.
 */
package com.dorvorix.app.im;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvorix.app.im.entity.BtrRecentContact;
import com.dorvorix.app.im.session.activity.BtrP2PMessageActivity;
import com.dorvorix.app.im.session.activity.WebViewActivity;
import com.dorvorix.app.im.session.jsbridge.JsBridge;
import com.dorvorix.app.im.webservice.WebService;
import com.dorvorix.app.im.webservice.observer.WebObserver;
import com.dorvorix.app.im.webservice.response.OrderData;
import com.dorvorix.app.im.webservice.response.ResponseData;
import com.dorvorix.app.im.webservice.response.SystemAccountData;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 and 13: the web page and its bridge; the backend client and its failures. */
public class WebTest extends ImTestBase {

    /**
     * Reads the group id from the BtrRecentContact stored under BTR_RECENT_CONTACT. If the Intent
     * lacks that extra, the chained call throws a NullPointerException.
     */
    private static long group(Intent chat) {
        return ((BtrRecentContact) chat.getSerializableExtra("BTR_RECENT_CONTACT")).getLatestSession().getToGroupId();
    }

    @Test
    public void pageLoadsAndItsBridgeOpensChatsAndClosesIt() {
        String url = BTR_IM.HOST + "/h5/#/history";
        WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("URL", url));
        WebView web = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The bridge is built by hand on the page's own WebView, so its methods are called here
        // directly rather than from script.
        JsBridge bridge = new JsBridge(page, web);
        bridge.sessionEstablish("{\"groupId\":2}");
        // Peeking leaves the Intent in the queue, and the get that follows removes it, so the next
        // peek sees only the next chat.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(BtrP2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, group(chat));
        // A chat opened by group id is flagged to connect.
        assertTrue(chat.getBooleanExtra("NEED_CONNECT", false));
        BtrP2PMessageActivity group2 = open(BtrP2PMessageActivity.class, chat); // a group the user never talked to
        // The title becomes the group's name only after the chat has loaded it, so the test waits
        // for it instead of asserting at once.
        await(() -> "示例技术支持-小技".equals(group2.getTitle().toString()));

        // A supplier id instead of a group id: the chat that starts carries group 101, so the
        // supplier is resolved to a group before the chat opens.
        bridge.sessionEstablish("{\"supplierId\":5001}");
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(101, group(shadowOf(page).getNextStartedActivity()));
        assertFalse(DialogMaker.isShowing()); // the supplier's loading is gone

        // closePage finishes the page itself. The back key is tried on a second page because the
        // first one is already finishing.
        bridge.closePage();
        assertTrue(page.isFinishing());
        WebViewActivity other = open(WebViewActivity.class, new Intent().putExtra("URL", url));
        other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
    }

    @Test
    public void onlyThePagesOwnOriginGetsTheViewTheBridgeAndLocation() {
        String url = BTR_IM.HOST + "/h5/#/history", other = "https://other.example/page";
        WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("URL", url));
        WebView web = page.findViewById(R.id.webView);
        // With mixed content never allowed, the view loads no http resource into an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL under the host stays in this view and becomes the last loaded URL.
        client.shouldOverrideUrlLoading(web, BTR_IM.HOST + "/h5/#/conversation");
        assertEquals(BTR_IM.HOST + "/h5/#/conversation", shadowOf(web).getLastLoadedUrl());
        // A URL from another origin leaves the last loaded URL unchanged and is handed to an
        // ACTION_VIEW Intent instead.
        client.shouldOverrideUrlLoading(web, other);
        assertEquals(BTR_IM.HOST + "/h5/#/conversation", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(other, browser.getDataString());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Each callback writes its allow flag into its own slot: slot 0 for the host's origin,
        // slot 1 for the other one.
        boolean[] allowed = new boolean[2];
        chrome.onGeolocationPermissionsShowPrompt(BTR_IM.HOST + "/", (origin, allow, retain) -> allowed[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("https://other.example/", (origin, allow, retain) -> allowed[1] = allow);
        assertTrue(allowed[0]);
        assertFalse(allowed[1]);
    }

    @Test
    public void failuresReachFailWithTheirToastAndTheHostCanChange() throws Exception {
        // A plain observer with no success override; order 999 comes back as a failure, and
        // WebObserver shows its message as a toast.
        WebService.getService().getOrderInfo("999").subscribe(new WebObserver<ResponseData<OrderData>>());
        await(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));

        // Here the request succeeds but success throws, and the expected toast shows that the
        // exception ends in the failure path with a generic text.
        WebService.getService().querySystemAccount().subscribe(new WebObserver<ResponseData<SystemAccountData>>() {
            @Override
            public void success(ResponseData<SystemAccountData> data) {
                throw new IllegalStateException();
            }
        });
        await(() -> "系统异常".equals(ShadowToast.getTextOfLatestToast()));

        // After setHost, the same kind of call ends in the network toast, so requests follow the
        // new host.
        BTR_IM.setHost(nowhere());
        WebService.getService().getOrderInfo("1001").subscribe(new WebObserver<ResponseData<OrderData>>()); // a plain observer
        await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // The toast is reset so that the next wait cannot be met by the toast already shown.
        ShadowToast.reset();
        // Clearing systemAccount first means the last wait can only be met by a query that
        // succeeds.
        BTR_IMService.systemAccount = null;
        BTR_IMService.querySystemAccount();
        await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));

        // Back on the test server's URL, querySystemAccount fills systemAccount again.
        BTR_IM.setHost(server.url());
        BTR_IMService.querySystemAccount();
        await(() -> "sys_msg".equals(BTR_IMService.systemAccount));
    }
}
