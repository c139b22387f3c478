/*
 * Shows one file message and downloads its attachment on request. The message arrives as a
 * Serializable extra. onCreate shows the icon, the name and either the size or the downloaded
 * state, then registers an attachment-progress observer that onDestroy removes. download asks the
 * SDK for the attachment while the observer moves the progress bar for this message's uuid only;
 * the callback ends in the downloaded state or re-enables the button with a toast.
 */
package com.dorvorix.app.im.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.file.FileIcons;
import com.dorvorix.app.im.utils.ToastUtils;

/**
 * 文件消息的下载页：文件图标、名称、大小或下载状态，下载按钮与进度
 */
public class FileDownloadActivity extends AppCompatActivity {
    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    private IMMessage message;
    private TextView statusView;
    private ProgressBar progressBar;
    private Button downloadButton;

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, FileDownloadActivity.class);
        // The message goes in as a Serializable, and onCreate reads it back with
        // getSerializableExtra.
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    /**
     * Receives progress for every attachment transfer. The uuid check keeps other messages'
     * downloads off this bar, and total > 0 avoids dividing by zero. Example: 30 of 120 bytes
     * gives 25.
     */
    private final Observer<AttachmentProgress> progressObserver = progress -> {
        if (progress.getUuid().equals(message.getUuid()) && progress.getTotal() > 0) {
            progressBar.setProgress((int) (progress.getTransferred() * 100 / progress.getTotal()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download);
        message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        // The cast requires a file message; start must only be given messages with a
        // FileAttachment.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        ((ImageView) findViewById(R.id.file_icon)).setImageResource(FileIcons.smallIcon(attachment.getDisplayName()));
        ((TextView) findViewById(R.id.file_name)).setText(attachment.getDisplayName());
        statusView = findViewById(R.id.file_status);
        progressBar = findViewById(R.id.download_progress);
        downloadButton = findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(v -> download());
        // A non-null local path is treated as already downloaded, so the button is hidden.
        if (attachment.getPath() != null) {
            showDownloaded();
        } else {
            statusView.setText(FileUtil.formatFileSize(attachment.getSize()));
        }
        // Registered only after message and the views exist, because the observer reads both.
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same instance, so the SDK stops calling into the finished activity.
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, false);
    }

    private void download() {
        // Disabled so a second request cannot start while one is running.
        downloadButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // false asks for the attachment itself rather than a thumbnail.
        NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                showDownloaded();
            }

            @Override
            public void onFailed(int code) {
                failed();
            }

            @Override
            public void onException(Throwable exception) {
                failed();
            }
        });
    }

    private void showDownloaded() {
        progressBar.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        statusView.setText(R.string.file_transfer_state_downloaded);
    }

    private void failed() {
        progressBar.setVisibility(View.GONE);
        downloadButton.setEnabled(true);
        // The button is enabled again above, so the user can retry.
        ToastUtils.show("下载失败");
    }
}
