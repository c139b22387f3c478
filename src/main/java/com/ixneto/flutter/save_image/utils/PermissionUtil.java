/*
 * Static helpers for the storage permissions. checkAndRequestPermissions gathers the permissions
 * not yet granted and asks for all of them in one request under REQUEST_PERMISSION, so the caller
 * learns the outcome later in the activity's onRequestPermissionsResult under that code.
 * openSettings opens this app's system details page, where permissions refused earlier can be
 * granted by hand.
 */
package com.ixneto.flutter.save_image.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请类
 */
public class PermissionUtil {
    //自定义常量
    public static final int REQUEST_PERMISSION = 100801;
    /**
     * Storage read and write are requested together.
     */
    public static String[] DEFAULT_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * @return 返回false 需要手动申请权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkAndRequestPermissions(Activity activity, String[] permissions) {
        // A null activity returns false without requesting anything, just as missing permissions
        // do.
        if (activity == null) {
            return false;
        }
        // Only the ungranted permissions go into the request; with write granted and read not, the
        // request holds read alone.
        List<String> lackedPermission = new ArrayList();
        for (String permission : permissions) {
            //检查是否缺少权限
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(permission);
            }
        }
        //申请权限
        if (!lackedPermission.isEmpty()) {
            // False here means a request is now pending, and its answer arrives asynchronously
            // rather than from this call.
            activity.requestPermissions(lackedPermission.toArray(new String[lackedPermission.size()]), REQUEST_PERMISSION);
            return false;
        }
        // True only when every listed permission is granted; an empty array asks for nothing and
        // so returns true.
        return true;
    }

    /**
     * 用于跳转至App设置界面
     */
    public static void openSettings(final Activity activity) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        // The package: Uri points the settings screen at this app's own details page.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // the recents list once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }
}
