// Replacement for the NetEase IM UI kit (not served by a registry): the input panel's three default actions.
package com.netease.nim.uikit.business.session.actions;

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
        actions.add(new Unavailable(R.drawable.nim_action_video, R.string.input_panel_video));
        actions.add(new Unavailable(R.drawable.nim_action_location, R.string.input_panel_location));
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

    /** Video and location: the app replaces or removes them, so here they only say they are unavailable. */
    public static class Unavailable extends BaseAction {
        public Unavailable(int iconResId, int titleId) {
            super(iconResId, titleId);
        }

        @Override
        public void onClick() {
            Toast.makeText(getActivity(), R.string.nim_action_unavailable, Toast.LENGTH_SHORT).show();
        }
    }
}
