/*
 * Adds a video button to the chat input. onClick opens the system picker for any video.
 * onActivityResult copies the chosen content into the cache, reads duration and size with
 * MediaMetadataRetriever, and sends a video message to the current session.
 */
package com.dorvorix.app.im.session.actions;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.dorvorix.app.im.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 视频消息
 */
public class VideoAction extends BaseAction {

    public VideoAction() {
        super(R.mipmap.action_video, R.string.input_panel_video);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
        getActivity().startActivityForResult(intent, makeRequestCode(4));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early for other request codes, cancelled picks and results without a Uri.
        if (requestCode != 4 || data == null || data.getData() == null) return;
        File file = copyToCache(data.getData());
        // If the copy failed, nothing is sent.
        if (file == null) return;
        long duration = 0;
        int width = 0, height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            // extractMetadata returns strings; a missing value makes the parse throw, and the
            // catch keeps whatever was parsed before. Example: a duration of 5000 ms with no width
            // still sends 5000 with a size of 0 by 0.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            // not a readable video: sent without duration and size
        }
        // The file's own name is used as the message's display name.
        sendMessage(MessageBuilder.createVideoMessage(getAccount(), getSessionType(), file, duration, width, height, file.getName()));
    }

    /**
     * The picked video; a content Uri is copied into the cache dir under its own name.
     */
    private File copyToCache(Uri uri) {
        // A file Uri is used in place, without copying.
        if ("file".equals(uri.getScheme())) return new File(uri.getPath());
        // Only the final name part of the last segment is kept, so the copy stays directly in the
        // cache dir; a Uri without segments becomes video.mp4, and a repeated name overwrites the
        // earlier copy.
        String name = uri.getLastPathSegment() == null ? "video.mp4" : new File(uri.getLastPathSegment()).getName();
        File file = new File(getActivity().getCacheDir(), name);
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read returns -1. A null stream from openInputStream
            // throws here, so the method returns null.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
