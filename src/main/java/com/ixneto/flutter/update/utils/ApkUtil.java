package com.ixneto.flutter.update.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class ApkUtil {

    /**
     * Starts the system package installer for the APK file. Returns false when there is no such
     * file, or when this app may not install packages yet: then REQUEST_INSTALL_PACKAGES is asked
     * for with REQUEST_PERMISSION, whose denial UpdatePlugin answers with the unknown-sources dialog.
     */
    public static boolean installApk(Activity activity, String filePath) {
        File file = new File(filePath);
        if (activity == null || !file.isFile()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            activity.requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, PermissionUtil.REQUEST_PERMISSION);
            return false;
        }
        Uri uri;
        // From 7.0 a file:// Uri may not leave the app: the installer reads the file through the
        // manifest's FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        return true;
    }
}
