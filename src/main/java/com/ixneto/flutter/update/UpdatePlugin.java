/*
 * Serves the "update_app" method channel of a Flutter app: it returns the Android version,
 * downloads and installs an APK update, or installs an APK from a given path. On Android M and
 * later, updateApp and installApk first check the permissions in
 * PermissionUtil.DEFAULT_PERMISSIONS; while a request is pending, the call and result are stored
 * and replayed from onRequestPermissionsResult or, after the user visits settings, from
 * onActivityResult. Downloads run through a DownloadManager whose events come back to onResult,
 * which forwards them to Dart as "onDownloadResult" and, once finished and the optional MD5
 * matches, starts installation. folderPath, fileName and fileMD5 are set by updateApp and read
 * later by onResult, so they describe the latest update request.
 */
package com.ixneto.flutter.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ixneto.flutter.update.utils.ApkUtil;
import com.ixneto.flutter.update.utils.FileUtil;
import com.ixneto.flutter.update.utils.LogUtil;
import com.ixneto.flutter.update.utils.PermissionUtil;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdatePlugin implements MethodChannel.MethodCallHandler,
        DownloadManager.DownloadListener,
        PluginRegistry.RequestPermissionsResultListener,
        PluginRegistry.ActivityResultListener {

    private static final String CHANNEL_NAME = "update_app";
    private FlutterActivity mActivity;
    private MethodChannel mChannel;
    private DownloadManager mDownloadManager;

    public UpdatePlugin(FlutterActivity activity, MethodChannel channel) {
        this.mActivity = activity;
        this.mChannel = channel;
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // One instance handles channel calls and also receives the permission and activity results
        // they trigger, so the stored call state is shared across those callbacks. The cast
        // requires the host activity to be a FlutterActivity.
        MethodChannel methodChannel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        UpdatePlugin updatePlugin = new UpdatePlugin((FlutterActivity) registrar.activity(), methodChannel);
        methodChannel.setMethodCallHandler(updatePlugin);
        registrar.addRequestPermissionsResultListener(updatePlugin);
        registrar.addActivityResultListener(updatePlugin);
    }

    /**
     * Pending call and its reply, kept while a permission request is outstanding; a later denial
     * clears result but keeps call for onActivityResult.
     */
    MethodCall call;
    MethodChannel.Result result;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            case "updateApp":
                // Below Marshmallow no runtime permissions are requested, so the call runs at
                // once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    updateApp(call, result);
                    break;
                }
                if (PermissionUtil.checkAndRequestPermissions(mActivity, PermissionUtil.DEFAULT_PERMISSIONS)) {
                    updateApp(call, result);
                } else {
                    // No reply is sent yet; the stored pair is answered when the permission result
                    // arrives.
                    this.call = call;
                    this.result = result;
                }
                break;
            case "installApk":
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    installApk(call, result);
                    break;
                }
                if (PermissionUtil.checkAndRequestPermissions(mActivity, PermissionUtil.DEFAULT_PERMISSIONS)) {
                    installApk(call, result);
                } else {
                    this.call = call;
                    this.result = result;
                }
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void installApk(MethodCall call, MethodChannel.Result result) {
        // Replies with the boolean from ApkUtil.installApk; result is null on the retry from
        // onActivityResult, so no second reply is sent.
        String filePath = call.argument("filePath").toString();
        boolean installing = ApkUtil.installApk(mActivity, filePath);
        if (result != null) {
            result.success(installing);
        }
    }

    /**
     * Static and overwritten by each updateApp call; onResult reads them when the download ends to
     * build the file path and check the hash.
     */
    public static String folderPath;
    private String fileName;
    public static String fileMD5;

    private void updateApp(MethodCall call, MethodChannel.Result result) {
        String version = call.argument("version").toString();
        String downloadUrl = call.argument("downloadUrl").toString();
        fileMD5 = call.argument("md5");
        folderPath = FileUtil.getSavePath(mActivity, "downloadApk");
        // The name comes from the URL; when that is empty a version of "1.2" gives "v1.2.apk".
        fileName = FileUtil.getFileNameByUrl(downloadUrl);
        if (TextUtils.isEmpty(fileName)) {
            fileName = "v" + version + ".apk";
        }

        String filePath = folderPath + "/" + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            // An existing file is reused only if an MD5 was given and matches; otherwise it is
            // deleted and downloaded again, including when no MD5 is supplied.
            if (!TextUtils.isEmpty(fileMD5)) {

                // Uppercased before an exact equals against FileUtil.getFileMD5Code's result,
                // while onResult later compares ignoring case.
                fileMD5 = fileMD5.toUpperCase();
                String fileMd5Code = FileUtil.getFileMD5Code(filePath);
                if (fileMD5.equals(fileMd5Code)) {
                    ApkUtil.installApk(mActivity, filePath);
                    if (result != null) {
                        result.success(true);
                    }
                    return;
                }
            }
            FileUtil.deleteFile(file);
        }

        // The reply true means the download was started, not finished; progress arrives later
        // through onResult.
        startDownload(downloadUrl, folderPath, fileName);
        if (result != null) {
            result.success(true);
        }
    }


    private void startDownload(String downloadUrl, String saveDir, String saveName) {
        // A running download is asked to stop before the new one starts; its cancel event still
        // reaches onResult because it keeps this plugin as listener.
        if (mDownloadManager != null) {
            mDownloadManager.cancel();
            mDownloadManager = null;
        }

        mDownloadManager = new DownloadManager(downloadUrl, saveDir, saveName);
        mDownloadManager.setDownloadListener(this);
        mDownloadManager.start();
    }


    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returning false when no call is pending or the code differs leaves those permission
        // results to other listeners.
        if (call == null || result == null) {
            return false;
        }

        if (requestCode != PermissionUtil.REQUEST_PERMISSION) {
            return false;
        }

        boolean isSucceed = true;
        String permission = "";
        // Stops at the first denied permission, which picks the dialog below; an empty permissions
        // array counts as success and replays the call.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                permission = permissions[i];
                isSucceed = false;
                break;
            }
        }

        if (isSucceed) {
            switch (call.method) {
                case "updateApp":
                    updateApp(call, result);
                    break;
                case "installApk":
                    installApk(call, result);
                    break;
            }
            return true;
        }
        // A denied unknown-sources install permission leads to the unknown-apps settings; any
        // other denial leads to the general settings.
        if ("android.permission.REQUEST_INSTALL_PACKAGES".equals(permission)) {
            showAlertDialog(mActivity, "请启用未知来源应用安装权限", "否则无法升级应用", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtil.openUnknownAPPSettings(mActivity);
                }
            });
        } else {
            showAlertDialog(mActivity, "请启用存储等权限", "否则无法升级应用", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtil.openSettings(mActivity);
                }
            });
        }
        // Dart gets false now; call stays set so onActivityResult can retry after the user returns
        // from settings, while result is cleared because it has been answered.
        result.success(false);
        result = null;
        return false;
    }


    public static void showAlertDialog(Context context,
                                       String title,
                                       String content,
                                       DialogInterface.OnClickListener confirmListener) {
        // The negative button has an empty listener, so it only dismisses the dialog; the positive
        // button runs confirmListener.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("前往设置", confirmListener)
                .create().show();
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PermissionUtil.REQUEST_PERMISSION && call != null) {
            // Back from the unknown-sources settings: the stored call was answered when they were
            // opened, so it is retried without a second answer.
            switch (call.method) {
                case "updateApp":
                    updateApp(call, null);
                    break;
                case "installApk":
                    installApk(call, null);
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResult(int status, int progress) {
        // Map sent to Dart as onDownloadResult: the status code, the last percent, its message
        // text, and the saved file path only on DOWN_FINISH.
        if (mChannel != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("status", status);
            result.put("progress", progress);
            result.put("message", DownloadManager.getStatusString(status));
            if (status == DownloadManager.DOWN_FINISH) {
                result.put("file", folderPath + "/" + fileName);
            }
            mChannel.invokeMethod("onDownloadResult", result);
        }

        if (status == DownloadManager.DOWN_FINISH) {
            String filePath = folderPath + "/" + fileName;

            // After a finished download, installation runs when no MD5 was given or when it
            // matches ignoring case; on a mismatch nothing is installed and only the log line
            // follows.
            if (!TextUtils.isEmpty(fileMD5)) {
                String fileMd5Code = FileUtil.getFileMD5Code(filePath);
                if (fileMD5.equalsIgnoreCase(fileMd5Code)) {
                    ApkUtil.installApk(mActivity, filePath);
                    // Returning here skips the log line below for a verified install.
                    return;
                }
            } else {
                ApkUtil.installApk(mActivity, filePath);
            }
        }

        LogUtil.d("DOWN", "status  :  " + status + "   " + "progress  :  " + progress);
    }
}
