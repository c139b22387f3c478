/*
 * Extends FlutterWebView so its WebView uses a BTRWebChromeClient that the factory feeds activity
 * and permission results. dispose marks that client disposed and unregisters it, so results stop
 * reaching it.
 */
package com.ixneto.flutter.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;

public class BTRFlutterWebView extends FlutterWebView {
    BTRWebViewFactory webViewFactory;
    BTRWebChromeClient webChromeClient;
    BTRFlutterWebView(Context context, BinaryMessenger messenger, int id, Map<String, Object> params, View containerView, BTRWebViewFactory webViewFactory) {
        super(context, messenger, id, params, containerView);
        this.webViewFactory = webViewFactory;
        // The superclass view is cast to WebView, and the client is bound to the factory's
        // activity rather than the passed context.
        WebView webView =  (WebView) getView();
        webChromeClient = new BTRWebChromeClient(webViewFactory.getActivity(), webView);
        webView.setWebChromeClient(webChromeClient);
        webViewFactory.addResultListener(webChromeClient);
    }

    @Override
    public void dispose() {
        super.dispose();
        webChromeClient.setDispose(true);
        if (webViewFactory != null){
            webViewFactory.removeResultListener(webChromeClient);
        }

    }
}
