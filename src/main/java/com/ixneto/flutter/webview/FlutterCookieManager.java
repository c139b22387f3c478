/*
 * Serves the cookie channel for the web views. registerWith has to be called with the engine's
 * messenger before any Dart call can reach onMethodCall, and every method except clearCookies is
 * answered with notImplemented.
 */
package com.ixneto.flutter.webview;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The web views' cookie manager channel: "clearCookies" removes all cookies and answers whether
 * there were any.
 */
class FlutterCookieManager implements MethodChannel.MethodCallHandler {
    static final String CHANNEL_NAME = "flutter.ixneto.com/cookie_manager";

    static void registerWith(BinaryMessenger messenger) {
        new MethodChannel(messenger, CHANNEL_NAME).setMethodCallHandler(new FlutterCookieManager());
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        switch (call.method) {
            case "clearCookies":
                CookieManager cookieManager = CookieManager.getInstance();
                // This is read before removal because afterwards the store would be empty, so the
                // answer describes the state before clearing.
                final boolean hasCookies = cookieManager.hasCookies();
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean removed) {
                        // The reply is sent only once removal has finished, and it carries the
                        // earlier hasCookies rather than the removed flag.
                        result.success(hasCookies);
                    }
                });
                break;
            default:
                result.notImplemented();
        }
    }
}
