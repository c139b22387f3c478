package com.ixneto.flutter.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Starts the chooser and capture activities for a page's file input and hands what was chosen back
 * to its callback: Uri[] from Android 5.0 (onShowFileChooser), one Uri before (openFileChooser),
 * null when nothing was chosen. The callbacks are raw because both kinds come through here.
 */
public class FileChooser {
    public static final int REQUEST_CODE = 100803;
    private final Activity activity;
    private ValueCallback valueCallback;
    private Uri captureUri;

    public FileChooser(Activity activity) {
        this.activity = activity;
    }

    public boolean startFileChooserIntent(ValueCallback valueCallback, String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        return startFileChooserIntent(valueCallback, Intent.createChooser(intent, null));
    }

    /**
     * False when no activity can take the intent; the callback is then left to the caller.
     */
    public boolean startFileChooserIntent(ValueCallback valueCallback, Intent intent) {
        // A callback still waiting is answered first: each must be answered once.
        answer(null);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        this.valueCallback = valueCallback;
        return true;
    }

    public static Intent getVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * The camera writes the photo to a file in the cache dir, shared through the FileProvider.
     */
    public boolean openImageCapture(ValueCallback valueCallback) {
        File file = new File(activity.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (!startFileChooserIntent(valueCallback, intent)) {
            return false;
        }
        captureUri = uri;
        return true;
    }

    /**
     * True when the result is the answer to this chooser's pending request.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || valueCallback == null) {
            return false;
        }
        Uri[] uris = null;
        if (resultCode == Activity.RESULT_OK) {
            ClipData clipData = data == null ? null : data.getClipData();
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data != null && data.getData() != null) {
                uris = new Uri[]{data.getData()};
            } else if (captureUri != null) {
                uris = new Uri[]{captureUri};
            }
        }
        answer(uris);
        return true;
    }

    private void answer(Uri[] uris) {
        ValueCallback callback = valueCallback;
        valueCallback = null;
        captureUri = null;
        if (callback == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            callback.onReceiveValue(uris);
        } else {
            callback.onReceiveValue(uris == null ? null : uris[0]);
        }
    }
}
