/*
 * Serves a save_image channel whose saveImage call downloads an image URL into the gallery through
 * ImageDownloadManager, checking storage permissions first on Android 6.0 and later. When
 * permissions are still pending, the call's Result and URL wait in fields.
 * onRequestPermissionsResult answers that call later, either starting the save or showing a dialog
 * that leads to the app's settings page.
 */
package com.ixneto.flutter.save_image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixneto.flutter.save_image.utils.PermissionUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * 保存图片
 */
public class SaveImagePlugin implements MethodChannel.MethodCallHandler, PluginRegistry.RequestPermissionsResultListener {

  /**
   * Holds the reply of a saveImage call that is waiting on a permission prompt. It is shared with
   * onRequestPermissionsResult along with imageUrl, so a newer pending call replaces an older one.
   */
  private MethodChannel.Result result;

  private String imageUrl;

  Activity activity;

  public SaveImagePlugin(Activity activity) {
    this.activity = activity;
  }

  /**
   * Plugin registration.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "save_image");
    // The same instance is both the call handler and the permission listener, which is how a
    // stored result reaches the permission callback. A null activity makes every saveImage call
    // answer false.
    SaveImagePlugin instance = new SaveImagePlugin(registrar.activity());
    channel.setMethodCallHandler(instance);
    registrar.addRequestPermissionsResultListener(instance);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "getPlatformVersion":
        result.success("Android " + Build.VERSION.RELEASE);
        break;
      case "saveImage":
        imageUrl = call.argument("imageUrl").toString();
        if (TextUtils.isEmpty(imageUrl) || activity == null || activity.isFinishing()) {
          result.success(false);
          return;
        }
        //校验权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          // true only means the download was handed to a background thread; it is sent before any
          // bytes are written.
          saveImage(imageUrl);
          result.success(true);
        } else if (PermissionUtil.checkAndRequestPermissions(activity, PermissionUtil.DEFAULT_PERMISSIONS)) {
          saveImage(imageUrl);
          result.success(true);
        } else {
          // Permissions are still pending, so the reply is kept for onRequestPermissionsResult and
          // the method returns without answering.
          this.result = result;
          return;
        }
        break;
      default:
        result.notImplemented();
    }
  }


  /**
   * 保存图片
   *
   * @param imageUrl
   */
  public void saveImage(String imageUrl) {
    Log.d("saveImage:", "url : " + imageUrl);
    if (activity == null || activity.isFinishing()) {
      return;
    }
    ImageDownloadManager downLoadManager = new ImageDownloadManager(activity, imageUrl);
    downLoadManager.start();
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Ignores other request codes, and also ignores callbacks when no call is waiting.
    if ((result != null) && (requestCode == PermissionUtil.REQUEST_PERMISSION)) {
      boolean success = grantResults.length > 0;
      // One denied permission fails the whole request, as do the empty arrays of an interrupted
      // request.
      for (int i = 0; i < permissions.length; i++) {
        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
          success = false;
          break;
        }
      }
      if (success) {
        saveImage(imageUrl);
        result.success(true);
        // This is the only path that returns true. A denied request is still answered with false,
        // but the method reports the event as not handled.
        return true;
      } else {
        showAlertDialog(activity, "请启用存储等权限", "否则无法保存图片", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            PermissionUtil.openSettings(activity);
          }
        });
        result.success(false);
      }
    }
    return false;
  }


  /**
   * The negative button only dismisses the dialog; the positive button runs listener.
   */
  public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
    new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton("好的", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {

              }
            })
            .setPositiveButton("前往设置", listener)
            .create()
            .show();
  }

}
