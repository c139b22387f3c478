/*
 * Checks that starting MainActivity registers the mta, save_image, update_app and cookie manager
 * channels and the webview view factory. Each getPlatformVersion answers with the Android release,
 * clearCookies answers false, and a created view loads its initialUrl.
 */
package com.dorvorix.crm.newapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.webkit.WebView;

import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;

public class MainActivityTest extends DartSide {
    @Test
    public void startRegistersTheFourPluginsWithTheHost() {
        String version = "success Android " + Build.VERSION.RELEASE;
        assertEquals(version, call("mta", "getPlatformVersion").toString());
        assertEquals(version, call("save_image", "getPlatformVersion").toString());
        assertEquals(version, call("update_app", "getPlatformVersion").toString());
        // Compare the webview plugin test, where a cookie set beforehand makes this same call
        // answer true.
        assertEquals("success false", call("flutter.ixneto.com/cookie_manager", "clearCookies").toString());
        PlatformView view = activity.getFlutterView().createView("flutter.ixneto.com/webview", 1,
                args("initialUrl", "https://example.com/"));
        assertEquals("https://example.com/", shadowOf((WebView) view.getView()).getLastLoadedUrl());
    }
}
