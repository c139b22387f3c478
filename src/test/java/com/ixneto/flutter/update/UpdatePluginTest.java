/*
 * Tests the update_app channel. updateApp downloads an APK, reports its progress to Dart through
 * onDownloadResult from DOWN_START to DOWN_FINISH, and starts the installer through the file
 * provider. A saved file whose MD5 matches is installed with no download. When storage is denied,
 * the dialog leads to the unknown-sources settings, and coming back from them installs without
 * answering the Dart call again.
 */
package com.ixneto.flutter.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.dorvorix.crm.newapp.DartSide;
import com.ixneto.flutter.update.utils.FileUtil;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

public class UpdatePluginTest extends DartSide {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    // Its MD5 starts with 0, which the hex form must keep.
    private final byte[] apk = "app 2.0 build 54".getBytes();
    /**
     * Lowercase 32-digit hex MD5 of apk, passed as the md5 argument.
     */
    private String md5;

    @Before
    public void allowStorageAndInstalls() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Each test starts with storage granted and installs allowed; the helper at the end denies
        // storage itself.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // BigInteger drops leading zero digits, so %032x pads the result back to 32. Signum 1
        // keeps the digest from being read as a negative number.
        md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
    }

    @Test
    public void updateAppDownloadsReportsAndInstalls() throws Exception {
        String url = serve("/apk/app-2.0.apk", apk);
        assertEquals("success true", call("update_app", "updateApp", "version", "2.0", "downloadUrl", url, "md5", md5).toString());
        // The wait ends only when the last call sent to Dart reports DOWN_FINISH; the first call
        // must report DOWN_START.
        await(() -> !toDart.isEmpty() && status(toDart.get(toDart.size() - 1)) == DownloadManager.DOWN_FINISH);
        assertEquals(DownloadManager.DOWN_START, status(toDart.get(0)));
        assertEquals("下载完成", toDart.get(toDart.size() - 1).argument("message"));
        // The file takes the last path segment of the download URL and sits in the downloadApk
        // folder.
        File file = new File(FileUtil.getSavePath(activity, "downloadApk"), "app-2.0.apk");
        assertEquals(file.getPath(), toDart.get(toDart.size() - 1).argument("file"));
        assertInstallerStarted();
    }

    @Test
    public void downloadedFileWithMatchingMd5IsInstalledWithoutDownload() throws Exception {
        String url = serve("/apk/app-2.0.apk", apk);
        // A copy with the expected MD5 is already in place before updateApp is called.
        Files.write(new File(FileUtil.getSavePath(activity, "downloadApk"), "app-2.0.apk").toPath(), apk);
        assertEquals("success true", call("update_app", "updateApp", "version", "2.0", "downloadUrl", url, "md5", md5).toString());
        assertInstallerStarted();
        // Nothing was requested from the server and nothing was sent to Dart, because the matching
        // file is installed straight away.
        assertEquals(0, downloads.get());
        assertTrue(toDart.isEmpty());
        String apkPath = new File(FileUtil.getSavePath(activity, "downloadApk"), "app-2.0.apk").getPath();
        // installApk with the same path starts the installer again.
        assertEquals("success true", call("update_app", "installApk", "filePath", apkPath).toString());
        assertInstallerStarted();
    }

    @Test
    public void backFromUnknownSourcesSettingsInstallsWithoutASecondAnswer() throws Exception {
        // no stored call: nothing to retry
        shadowOf(activity).callOnActivityResult(100800, Activity.RESULT_OK, null);
        File file = new File(FileUtil.getSavePath(activity, "downloadApk"), "app-2.0.apk");
        Files.write(file.toPath(), apk);
        // Both methods go through the same denial and settings round trip; updateApp finds the
        // saved file whose MD5 matches.
        assertInstalledAfterUnknownSourcesSettings("updateApp", "version", "2.0", "downloadUrl", "http://127.0.0.1:1/apk/app-2.0.apk", "md5", md5);
        assertInstalledAfterUnknownSourcesSettings("installApk", "filePath", file.getPath());
    }

    /** Storage asked for, installs denied: the dialog's settings, then back with installs allowed. */
    private void assertInstalledAfterUnknownSourcesSettings(String method, Object... args) {
        // Storage is denied again for each round, because the round before ends by granting it.
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        Answer answer = call("update_app", method, args);
        // A denied install permission under request code 100800 answers false at once.
        activity.onRequestPermissionsResult(100800, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("success false", answer.toString());
        // The dialog's positive button opens the unknown-sources settings, started for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Coming back with RESULT_OK starts the installer, while the false answer already given
        // stays as it was.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertInstallerStarted();
        assertEquals("success false", answer.toString());
    }

    private static int status(MethodCall call) {
        // Every call sent to Dart in these tests must be onDownloadResult; its Integer status
        // argument is returned.
        assertEquals("onDownloadResult", call.method);
        return call.<Integer>argument("status");
    }

    private void assertInstallerStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The APK is shared as a content URI from the app's file provider, not as a file path.
        assertTrue(intent.getData().toString(), intent.getData().toString().startsWith("content://com.dorvorix.crm.newapp.fileprovider/"));
    }
}
