/*
 * Exposes page-close and session-start calls to JavaScript running in the given WebView, and both
 * act on the Activity passed to the constructor. sessionEstablish opens a P2P message screen
 * directly for a known group. Given only a supplier, it asks the web service for a group and opens
 * that group once the response arrives.
 */
package com.dorvorix.app.im.session.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvorix.app.im.BTR_IM;
import com.dorvorix.app.im.BTR_IMService;
import com.dorvorix.app.im.utils.LoadingUtil;
import com.dorvorix.app.im.webservice.WebService;
import com.dorvorix.app.im.webservice.observer.WebObserver;
import com.dorvorix.app.im.webservice.response.GroupData;
import com.dorvorix.app.im.webservice.response.ResponseData;

import java.util.HashMap;

public class JsBridge {
    Activity activity;

    private WebView mWebView;

    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.mWebView = webView;
    }

    @JavascriptInterface
    public void closePage() {
        // Skips finish when the Activity is absent or already finishing, so a second call from the
        // page does nothing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @JavascriptInterface
    public void sessionEstablish(String params) {
        try {
            JSONObject json = JSON.parseObject(params);
            // groupId takes priority: supplierId is consulted only when groupId is absent, and
            // JSON with neither does nothing. Any exception, such as from malformed params, is
            // ignored.
            if (json.getLong("groupId") != null) {
                BTR_IMService.startBtrP2PMessageActivity(activity, json.getLong("groupId"),true);
            } else if (json.getLong("supplierId") != null) {
                distributeToSupplier(json.getLong("supplierId"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * This method is not annotated, so it can be called from Java but not from page script. The
     * loading indicator shown here is dismissed in both callbacks. A success without a model
     * dismisses it but opens no screen.
     */
    public void distributeToSupplier(long supplierId) {
        LoadingUtil.showLoading(activity);
        HashMap distributeParams = new HashMap<>();
        distributeParams.put("accId", BTR_IM.getLoginInfo().getAccount());
        distributeParams.put("supplierId", supplierId);
        WebService.getService().distributeToSupplier(distributeParams).subscribe(new WebObserver<ResponseData<GroupData>>() {
            @Override
            public void success(ResponseData<GroupData> data) {
                LoadingUtil.dismissLoading();
                if (data.getModel() != null) {
                    BTR_IMService.startBtrP2PMessageActivity(activity, data.getModel().getGroupId(),true);
                }
            }

            @Override
            public void fail(ResponseData<GroupData> data) {
                super.fail(data);
                // On failure the loading indicator is dismissed after the base handling, as on success.
                LoadingUtil.dismissLoading();
            }
        });
    }
}
