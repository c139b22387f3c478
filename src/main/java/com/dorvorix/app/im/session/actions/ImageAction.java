/*
 * Adds a photo-picking entry to the input panel; once the inherited picker hands back a file, this
 * builds an image message suited to the kind of session and sends it.
 */
package com.dorvorix.app.im.session.actions;

import com.netease.nim.uikit.business.session.actions.PickImageAction;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.dorvorix.app.im.R;

import java.io.File;

/**
 * 图片消息
 */
public class ImageAction extends PickImageAction {
    public ImageAction() {
        super(R.mipmap.action_photo, com.netease.nim.uikit.R.string.input_panel_photo, true);
    }
    @Override
    protected void onPicked(File file) {
        IMMessage message = null;
        // Chat rooms need their own builder, so only a container whose session type is ChatRoom
        // takes that branch; with no container, or any other type, the regular message builder is
        // used.
        if (getContainer() != null && getContainer().sessionType == SessionTypeEnum.ChatRoom) {
            message = ChatRoomMessageBuilder.createChatRoomImageMessage(getAccount(), file, file.getName());
        } else {
            message = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
        }
        sendMessage(message);
    }
}
