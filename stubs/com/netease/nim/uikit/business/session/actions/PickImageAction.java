// Replacement for the NetEase IM UI kit (not served by a registry): picks or captures a picture.
package com.netease.nim.uikit.business.session.actions;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PickImageAction extends BaseAction {
    private static final int PICK = 1, CAPTURE = 2;
    private final boolean multiSelect;

    protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
        super(iconResId, titleId);
        this.multiSelect = multiSelect;
    }

    /** Called once for each picked or captured picture. */
    protected abstract void onPicked(File file);

    @Override
    public void onClick() {
        new AlertDialog.Builder(getActivity()).setItems(new String[]{"拍照", "从相册选择"}, (d, which) -> {
            Intent intent = which == 0 ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect);
            try {
                getActivity().startActivityForResult(intent, makeRequestCode(which == 0 ? CAPTURE : PICK));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "没有可用的应用", Toast.LENGTH_SHORT).show();
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) return;
        if (requestCode == CAPTURE) {
            // The camera intent carries no EXTRA_OUTPUT, so the camera app returns only a small
            // thumbnail bitmap in "data", and that thumbnail is what gets sent, unlike the kit,
            // which has the camera write a full-size photo to a file.
            Bitmap bitmap = data.getParcelableExtra("data");
            File file = newFile(getActivity(), "jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) onPicked(file);
            } catch (Exception ignored) {
            }
        } else if (requestCode == PICK) {
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                File file = copy(getActivity(), clip.getItemAt(i).getUri(), "jpg");
                if (file != null) onPicked(file);
            }
            if (clip == null && data.getData() != null) {
                File file = copy(getActivity(), data.getData(), "jpg");
                if (file != null) onPicked(file);
            }
        }
    }

    /** Copies the content at uri to a new file in the cache folder; null when it can't be read. */
    public static File copy(Context context, Uri uri, String extension) {
        File file = newFile(context, extension);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return file;
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }

    private static File newFile(Context context, String extension) {
        File dir = new File(context.getCacheDir(), "nim");
        dir.mkdirs();
        return new File(dir, System.nanoTime() + "." + extension);
    }
}
