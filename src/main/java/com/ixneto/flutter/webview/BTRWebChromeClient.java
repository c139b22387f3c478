/*
 * Handles WebView file-input requests by choosing between camera capture, an image action sheet
 * and a generic file picker, and hands the intents and their results to FileChooser. When the
 * permission check for capture fails, the callback and accept type wait in fields until
 * onRequestPermissionsResult retries the capture or answers null. The factory forwards activity
 * and permission results here and skips the client once setDispose(true) has been called.
 */
package com.ixneto.flutter.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.ixneto.flutter.webview.dialog.ActionSheetDialog;

public class BTRWebChromeClient extends WebChromeClient {
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    String acceptType;
    Activity mActivity;
    WebView webView;
    FileChooser fileChooser;
    /**
     * Raw type so it can hold either the single-Uri callback of openFileChooser or the Uri-array
     * callback of onShowFileChooser; it is non-null only while a capture waits for a permission
     * answer.
     */
    ValueCallback valueCallback;
    /**
     * Set by the owning view on dispose; the factory skips clients where it is true.
     */
    boolean isDispose = false;
    public BTRWebChromeClient(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.webView = webView;
        fileChooser = new FileChooser(activity);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        Log.d("BTRWebChromeClient","onProgressChanged:"+newProgress);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // Order: camera capture when the page asks for capture, then the image action sheet, then
        // the plain picker; each earlier step ends the method once it has taken the callback.
        if (!TextUtils.isEmpty(capture))
            if (captureFile(valueCallback, acceptType)) {
                return;
            }
        if (chooseImage(valueCallback, acceptType, null)){
            return;
        }
        fileChooser.startFileChooserIntent(valueCallback, acceptType);
    }
    // For Android >= 5.0
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        if (fileChooserParams.isCaptureEnabled() && captureFile(valueCallback, fileChooserParams.getAcceptTypes()[0])) {
            return true;
        }
        if (chooseImage(valueCallback, fileChooserParams.getAcceptTypes()[0], fileChooserParams)) {
            return true;
        }
        Intent intent = fileChooserParams.createIntent();
        if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return fileChooser.startFileChooserIntent(valueCallback, intent);
    }

    public boolean captureFile(ValueCallback valueCallback, String acceptType) {
        if (TextUtils.isEmpty(acceptType)) {
            return false;
        }
        if (acceptType.contains(VIDEO)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When the check returns false, the callback and accept type are parked and true
                // is returned so the WebView keeps waiting; onRequestPermissionsResult later
                // retries or answers null.
                if (!PermissionUtils.checkAndRequestPermissions(mActivity, PermissionUtils.DEFAULT_PERMISSIONS)) {
                    this.valueCallback = valueCallback;
                    this.acceptType = acceptType;
                    return true;
                }
            }
            return fileChooser.startFileChooserIntent(valueCallback, FileChooser.getVideoCaptureIntent());
        } else if (acceptType.contains(IMAGE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionUtils.checkAndRequestPermissions(mActivity, PermissionUtils.DEFAULT_PERMISSIONS)) {
                    this.valueCallback = valueCallback;
                    this.acceptType = acceptType;
                    return true;
                }
            }
            return fileChooser.openImageCapture(valueCallback);
        }
        return false;
    }

    public boolean chooseImage(final ValueCallback valueCallback, final String acceptType, final FileChooserParams fileChooserParams) {
        // Only image types show the action sheet; the dialog answers the callback asynchronously,
        // so true is returned right after showing it.
        if (TextUtils.isEmpty(acceptType)) {
            return false;
        }
        if (acceptType.contains(IMAGE)) {
            ActionSheetDialog dialog = new ActionSheetDialog(mActivity).setList(ActionSheetDialog.PIC_MENU).setOnSelectListener(new ActionSheetDialog.OnSelectListener() {
                @Override
                public void onSelected(int position) {
                    // Position 0 captures with the camera, 1 opens a picker, and any other
                    // position answers null so the page is not left waiting.
                    switch (position) {
                        case 0:
                            captureFile(valueCallback, acceptType);
                            break;
                        case 1:
                            // On API 21+ the picker intent is built from fileChooserParams as
                            // passed by onShowFileChooser; older versions use the accept type
                            // string instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Intent intent = fileChooserParams.createIntent();
                                if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                }
                                fileChooser.startFileChooserIntent(valueCallback, intent);
                            } else {
                                fileChooser.startFileChooserIntent(valueCallback, acceptType);
                            }
                            break;
                        default:
                            valueCallback.onReceiveValue(null);
                            break;
                    }
                }
            });
            // Cancelling the sheet also answers null, so the page's file input is not left
            // waiting.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    valueCallback.onReceiveValue(null);
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns true when FileChooser consumed the result, which stops the factory from offering
        // it to other clients.
        return fileChooser.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Handles only request code 100802 while a capture waits for it; other results are left for
     * other listeners. Any denied permission shows the settings prompt and answers null;
     * otherwise the capture is retried.
     */
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (PermissionUtils.REQUEST_PERMISSION != requestCode || valueCallback == null) {
            return false;
        }
        boolean granted = true;
        // An empty result array leaves granted true, so the capture is retried.
        for (int i = 0; i < permissions.length; i++) {
            //任一权限未通过则为 false
            if ((granted && grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                granted = true;
            } else {
                granted = false;
            }
        }
        if (!granted) {
            showAlertDialog();
            valueCallback.onReceiveValue(null);
        } else {
            captureFile(valueCallback, acceptType);
        }
        // Pending state is cleared so a later result with the same request code is ignored by the
        // valueCallback check above.
        valueCallback = null;
        acceptType = "";
        // A denial returns false, so the factory keeps offering the result to other clients.
        return granted;
    }

    /**
     * 提示用户去应用设置界面手动开启权限
     */
    public void showAlertDialog() {
        // The negative button only closes the dialog; the positive one opens the app's settings
        // page so permissions can be enabled by hand.
        new AlertDialog.Builder(mActivity)
                .setTitle("请启用相机权限")
                .setMessage("否则无法拍摄")
                .setNegativeButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.openSettings(mActivity);
                    }
                }).create().show();
    }

    public boolean isDispose() {
        return isDispose;
    }

    public void setDispose(boolean dispose) {
        isDispose = dispose;
    }
}
