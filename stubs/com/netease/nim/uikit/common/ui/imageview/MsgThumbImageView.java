// Replacement for the NetEase IM UI kit (not served by a registry): a message's thumbnail image.
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.nim.uikit.R;

public class MsgThumbImageView extends ImageView {
    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the picture at path scaled down to about width x height; the default picture when it can't be read. */
    public void loadAsPath(String path, int width, int height, int maskResId, String extension) {
        if (path == null) {
            loadAsResource(R.drawable.nim_image_default, maskResId);
            return;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (width > 0 && height > 0 && o.outWidth / (o.inSampleSize * 2) >= width && o.outHeight / (o.inSampleSize * 2) >= height) {
            o.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);
        if (bitmap == null) {
            loadAsResource(R.drawable.nim_image_default, maskResId);
        } else {
            setBackgroundResource(maskResId);
            setImageBitmap(bitmap);
        }
    }

    public void loadAsResource(int resId, int maskResId) {
        setBackgroundResource(maskResId);
        setImageResource(resId);
    }
}
