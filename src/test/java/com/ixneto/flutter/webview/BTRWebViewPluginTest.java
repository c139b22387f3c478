/*
 * Tests the file inputs of the webview platform view through its WebChromeClient. An image input
 * shows an action sheet whose item opens the system chooser, a capture input asks for the camera
 * permission and then the camera, and cancel gives no file. A denied camera gives no file and a
 * settings dialog, and a disposed view gets nothing. Each chooser result comes back through the
 * activity under FileChooser.REQUEST_CODE, and the page callback collects what reaches it.
 */
package com.ixneto.flutter.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorvorix.crm.newapp.DartSide;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class BTRWebViewPluginTest extends DartSide {
    /**
     * Every value handed to the page callback, in call order; a null entry means the input was
     * answered with no file.
     */
    private final List<Uri[]> chosen = new ArrayList<>();
    private final ValueCallback<Uri[]> page = chosen::add;

    @Test
    public void pageFileInputsGetTheChosenFiles() {
        WebView webView = createView(1);
        assertEquals("https://example.com/form", shadowOf(webView).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // an image input: the action sheet, "从相册选择", the system chooser
        chrome.onShowFileChooser(webView, page, params("image/*", false));
        // The index counts child views of the sheet's layout; the cancel case below uses index 2.
        sheetItem(1).performClick();
        Uri photo = Uri.parse("content://media/external/images/1");
        // The chooser's answer carries the photo as its data Uri, and the page receives it as a
        // one-element array.
        answerStartedActivity(new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen.get(0));
        // a capture input of a second view: the camera permission, then the camera writes to the capture file
        WebView second = createView(2);
        shadowOf(second).getWebChromeClient().onShowFileChooser(second, page, params("image/*", true));
        // With capture enabled, the view asks for DEFAULT_PERMISSIONS under request code 100802
        // before starting anything.
        assertEquals(100802, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] camera = PermissionUtils.DEFAULT_PERMISSIONS;
        shadowOf(activity.getApplication()).grantPermissions(camera);
        // The other two entries are 0, which is the value of PERMISSION_GRANTED, so every
        // permission counts as granted.
        activity.onRequestPermissionsResult(100802, camera, new int[]{PackageManager.PERMISSION_GRANTED, 0, 0});
        // The camera returns no data, so the page gets the capture file's Uri taken from the
        // Intent's EXTRA_OUTPUT.
        Intent capture = answerStartedActivity(null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertArrayEquals(new Uri[]{capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, chosen.get(1));
        // "取消" on the sheet: no file
        chrome.onShowFileChooser(webView, page, params("image/png", false));
        sheetItem(2).performClick();
        // Cancel still answers the page, with null, so a later chooser call is not left waiting.
        assertNull(chosen.get(2));
        // the cookie manager channel
        CookieManager.getInstance().setCookie("https://example.com", "sid=1");
        // With a cookie set beforehand, clearCookies answers true.
        assertEquals("success true", call("flutter.ixneto.com/cookie_manager", "clearCookies").toString());
    }

    @Test
    public void deniedCameraShowsTheSettingsDialogAndNoFile() {
        // Two views exist, but only view 2 opened a chooser, and its callback is the one that gets
        // null.
        createView(1);
        WebView webView = createView(2);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, params("video/*", true));
        // Only the first permission is denied; the 0 entries mean granted.
        int[] denied = {PackageManager.PERMISSION_DENIED, 0, 0};
        activity.onRequestPermissionsResult(100802, PermissionUtils.DEFAULT_PERMISSIONS, denied);
        assertNull(chosen.get(0));
        assertEquals("请启用相机权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void disposedViewNoLongerGetsResults() {
        WebView webView = createView(7);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, params("*/*", false));
        // Disposing view 7 destroys its WebView, and the chooser result that follows no longer
        // reaches the page callback.
        activity.getFlutterView().disposeView(7);
        assertTrue(shadowOf(webView).wasDestroyCalled());
        answerStartedActivity(new Intent().setData(Uri.parse("content://files/1")));
        assertTrue(chosen.isEmpty());
    }

    /**
     * Creates a webview platform view with the given id on the form page and returns its WebView.
     */
    private WebView createView(int id) {
        return (WebView) activity.getFlutterView()
                .createView("flutter.ixneto.com/webview", id, args("initialUrl", "https://example.com/form")).getView();
    }

    /**
     * The sheet is the latest dialog, and its items are the children of the first view inside the
     * content frame.
     */
    private android.view.View sheetItem(int index) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup content = sheet.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    /** The started activity answers RESULT_OK with data; returns what was started. */
    private Intent answerStartedActivity(Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The started activity must have been started under FileChooser's request code, the one
        // the view's chooser result comes back on.
        assertEquals(FileChooser.REQUEST_CODE, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        return started.intent;
    }

    /**
     * Minimal FileChooserParams: MODE_OPEN, one accept type, the capture flag as given, no title
     * or filename hint, and a GET_CONTENT Intent for that type.
     */
    private static WebChromeClient.FileChooserParams params(String accept, boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{accept};
            }

            public boolean isCaptureEnabled() {
                return capture;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType(accept);
            }
        };
    }
}
