// Replacement for the NetEase IM UI kit (not served by a registry): the input panel's three default actions.
package com.netease.nim.uikit.business.session.actions;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.netease.nimlib.sdk.msg.MessageBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DefaultActions {
    /** Picture, video and location, in that order. */
    public static List<BaseAction> create() {
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new Picture());
        actions.add(new Video());
        actions.add(new Location());
        return actions;
    }

    public static class Picture extends PickImageAction {
        public Picture() {
            super(R.drawable.nim_action_picture, R.string.input_panel_photo, true);
        }

        @Override
        protected void onPicked(File file) {
            sendMessage(MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName()));
        }
    }

    public static class Video extends BaseAction {
        public Video() {
            super(R.drawable.nim_action_video, R.string.input_panel_video);
        }

        @Override
        public void onClick() {
            getActivity().startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), makeRequestCode(1));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            File file = data == null || data.getData() == null ? null : PickImageAction.copy(getActivity(), data.getData(), "mp4");
            if (file == null) return;
            long duration = 0;
            int width = 0, height = 0;
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(file.getPath());
                duration = Long.parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                width = Integer.parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                r.release();
            } catch (Exception ignored) {
            }
            sendMessage(MessageBuilder.createVideoMessage(getAccount(), getSessionType(), file, duration, width, height, file.getName()));
        }
    }

    public static class Location extends BaseAction {
        public Location() {
            super(R.drawable.nim_action_location, R.string.input_panel_location);
        }

        @Override
        public void onClick() {
            Toast.makeText(getActivity(), R.string.nim_location_unavailable, Toast.LENGTH_SHORT).show();
        }
    }
}
