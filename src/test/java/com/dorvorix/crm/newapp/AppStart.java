package com.dorvorix.crm.newapp;

import android.Manifest;
import android.webkit.WebView;

import com.dorvorix.app.im.ImPart;

import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric with the Flutter stand-in and prints what came back; then the IM
 * module against the backend replacement, its question chooser opened with the JSON_DATA given
 * (im.json, or the first argument):
 * mvn -q test-compile exec:java -Dexec.mainClass=com.dorvorix.crm.newapp.AppStart -Dexec.classpathScope=test
 *     -Dim.json='{"orderId":"1001"}'
 */
public class AppStart {
    /** The parts started in order, each a Robolectric-run class (named so that surefire skips it). */
    static final Class<?>[] PARTS = {FlutterPart.class, ImPart.class};

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (args.length > 0) {
            System.setProperty("im.json", args[0]); // the JSON_DATA ImPart opens the question chooser with
        }
        Result result = new JUnitCore().run(PARTS);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTestHeader() + " failed: " + failure.getTrace());
        }
        // exit: Robolectric's main thread would keep the JVM (and exec:java) waiting
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The host's part: MainActivity is created, GeneratedPluginRegistrant registers the plugins
     * (DartSide.startApp). Then the Dart side makes one call on each channel.
     */
    public static class FlutterPart extends DartSide {
        @Test
        public void start() {
            System.out.println("MainActivity started; the Dart side calls:");
            print("mta getPlatformVersion", call("mta", "getPlatformVersion"));
            print("mta register {appkey}", call("mta", "register", "appkey", "demo-key"));
            print("save_image saveImage {imageUrl: \"\"}", call("save_image", "saveImage", "imageUrl", ""));
            // the user granted storage earlier; there is no such file to install
            shadowOf(activity.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            print("update_app installApk {filePath: missing.apk}",
                    call("update_app", "installApk", "filePath", activity.getCacheDir() + "/missing.apk"));
            print("cookie_manager clearCookies", call("flutter.ixneto.com/cookie_manager", "clearCookies"));
            PlatformView view = activity.getFlutterView().createView("flutter.ixneto.com/webview", 0,
                    args("initialUrl", "https://www.example.com/"));
            print("create view flutter.ixneto.com/webview {initialUrl}", view.getClass().getSimpleName()
                    + " loading " + shadowOf((WebView) view.getView()).getLastLoadedUrl());
        }

        private static void print(String call, Object answer) {
            System.out.println("  " + call + " -> " + answer);
        }
    }
}
