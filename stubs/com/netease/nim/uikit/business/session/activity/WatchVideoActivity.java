// Replacement for the NetEase IM UI kit (not served by a registry): plays a video message, downloading it first when needed.
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.netease.nim.uikit.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class WatchVideoActivity extends Activity {
    private VideoView video;
    private TextView status;
    private IMMessage message;

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, WatchVideoActivity.class).putExtra("message", message);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        video = new VideoView(this);
        root.addView(video, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        status = new TextView(this);
        status.setTextColor(Color.WHITE);
        root.addView(status, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        setContentView(root);
        message = (IMMessage) getIntent().getSerializableExtra("message");
        if (play() || message == null || !(message.getAttachment() instanceof FileAttachment)) return;
        // Only a fixed "downloading" text is shown here, with no percentage, unlike the kit's
        // player, which shows the download's progress as it arrives.
        status.setText(R.string.nim_downloading);
        NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                if (!isFinishing() && !play()) status.setText(R.string.nim_download_failed);
            }

            @Override
            public void onFailed(int code) {
                status.setText(R.string.nim_download_failed);
            }

            @Override
            public void onException(Throwable exception) {
                onFailed(-1);
            }
        });
    }

    /** Plays the video on disk; false when there is none. */
    private boolean play() {
        String path = message == null || !(message.getAttachment() instanceof FileAttachment) ? null : ((FileAttachment) message.getAttachment()).getPath();
        if (path == null) return false;
        status.setText("");
        video.setMediaController(new MediaController(this));
        video.setVideoPath(path);
        video.start();
        return true;
    }
}
