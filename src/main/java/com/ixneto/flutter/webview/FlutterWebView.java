package com.ixneto.flutter.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * The platform view behind the Dart web view: an android.webkit.WebView that loads the creation
 * params' "initialUrl".
 */
public class FlutterWebView implements PlatformView {
    private final WebView webView;

    FlutterWebView(Context context, BinaryMessenger messenger, int id, Map<String, Object> params, View containerView) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        if (params != null && params.get("initialUrl") instanceof String) {
            webView.loadUrl((String) params.get("initialUrl"));
        }
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void dispose() {
        webView.destroy();
    }
}
