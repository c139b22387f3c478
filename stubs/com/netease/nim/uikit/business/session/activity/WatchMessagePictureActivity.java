// Replacement for the NetEase IM UI kit (not served by a registry): shows a picture message, downloading it first when needed.
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class WatchMessagePictureActivity extends Activity {
    private ImageView image;
    private IMMessage message;

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, WatchMessagePictureActivity.class).putExtra("message", message);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setOnClickListener(v -> finish());
        setContentView(image);
        message = (IMMessage) getIntent().getSerializableExtra("message");
        if (!show()) {
            image.setImageResource(R.drawable.nim_image_default);
            if (message != null && message.getAttachment() instanceof FileAttachment) {
                NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        if (!isFinishing()) show();
                    }

                    @Override
                    public void onFailed(int code) {
                        Toast.makeText(WatchMessagePictureActivity.this, R.string.nim_download_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        onFailed(-1);
                    }
                });
            }
        }
    }

    /** Shows the picture on disk; false when there is none. */
    private boolean show() {
        if (message == null || !(message.getAttachment() instanceof FileAttachment)) return false;
        String path = ((FileAttachment) message.getAttachment()).getPath();
        if (path == null) return false;
        // The file is decoded whole and shown in a plain ImageView with no zoom or pan, unlike the
        // kit's viewer, which shows the picture in a zoomable view.
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        return true;
    }
}
