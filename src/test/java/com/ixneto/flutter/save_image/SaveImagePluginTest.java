/*
 * Tests the save_image channel and ImageDownloadManager. With storage granted, a served image
 * lands in the gallery folder and reaches the media scanner. The manager also runs from a URL
 * alone. An empty URL answers false, and denied storage answers false and shows a dialog that
 * leads to the app's settings page.
 */
package com.ixneto.flutter.save_image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.dorvorix.crm.newapp.DartSide;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SaveImagePluginTest extends DartSide {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void saveImageDownloadsToTheGalleryFolder() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // A few PNG signature bytes are enough, since the test only compares the saved bytes and
        // never decodes them.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The channel answers true before the download ends, so the test waits for the toast
        // before reading the folder.
        assertEquals("success true", call("save_image", "saveImage", "imageUrl", serve("/img/cat.png?w=100", png)).toString());
        await(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(ImageDownloadManager.getSavePath(activity)).listFiles();
        assertEquals(1, saved.length);
        // The saved name is IMG_ followed by digits and separators with the .png extension; the
        // URL's name cat and its query ?w=100 are not part of it.
        assertTrue(saved[0].getName(), saved[0].getName().matches("IMG_[0-9_ .-]+\\.png"));
        assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));
        // The saved file is handed to the media scanner so that the gallery lists it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
    }

    @Test
    public void downloadWithoutContextFinishes() throws Exception {
        // The manager is built from a URL alone, with no activity, and external storage is marked
        // mounted before start().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<Integer> statuses = new ArrayList<>();
        ImageDownloadManager manager = new ImageDownloadManager(serve("/img/dog.png", new byte[]{1, 2, 3}));
        manager.setDownloadListener((status, progress) -> statuses.add(status));
        assertTrue(manager.start());
        // The listener gets every status, and the wait ends once DOWN_FINISH is among them.
        await(() -> statuses.contains(ImageDownloadManager.DOWN_FINISH));
    }

    @Test
    public void emptyUrlAnswersFalse() {
        // An empty URL answers false at once, without a permission request.
        assertEquals("success false", call("save_image", "saveImage", "imageUrl", "").toString());
    }

    @Test
    public void deniedStorageShowsTheSettingsDialogAndAnswersFalse() {
        // Storage is not granted in this test, so the call asks for permissions with request code
        // 100801 and leaves the answer pending.
        Answer answer = call("save_image", "saveImage", "imageUrl", "http://127.0.0.1:1/a.jpg");
        assertEquals(100801, shadowOf(activity).getLastRequestedPermission().requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // A result under a different request code is ignored: the answer stays "none" until the
        // 100801 result arrives.
        activity.onRequestPermissionsResult(100800, STORAGE, denied);
        assertEquals("none", answer.toString());
        activity.onRequestPermissionsResult(100801, STORAGE, denied);
        // Denial answers false and then shows the dialog.
        assertEquals("success false", answer.toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请启用存储等权限", shadowOf(dialog).getTitle().toString());
        // Earlier started activities are cleared, so the next one taken is the one the dialog's
        // positive button starts.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, downloads.get());
    }
}
