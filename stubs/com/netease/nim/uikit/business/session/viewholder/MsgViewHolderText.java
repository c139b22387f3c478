// Replacement for the NetEase IM UI kit (not served by a registry): the plain row for text and for messages with no registered holder.
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.activity.WatchMessagePictureActivity;
import com.netease.nim.uikit.business.session.activity.WatchVideoActivity;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

public class MsgViewHolderText extends MsgViewHolderBase {
    private TextView body;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        body = view.findViewById(R.id.nim_message_item_text_body);
    }

    /** The text; for other messages a label of their type (and file name). */
    @Override
    protected void bindContentView() {
        MsgTypeEnum type = message.getMsgType();
        if (type == MsgTypeEnum.text) {
            body.setText(message.getContent());
            return;
        }
        String label = type == MsgTypeEnum.image ? "[图片]" : type == MsgTypeEnum.video ? "[视频]" : type == MsgTypeEnum.audio ? "[语音]"
                : type == MsgTypeEnum.file ? "[文件]" : type == MsgTypeEnum.location ? "[位置]" : "[消息]";
        if (message.getAttachment() instanceof FileAttachment && !TextUtils.isEmpty(((FileAttachment) message.getAttachment()).getDisplayName())) {
            label += " " + ((FileAttachment) message.getAttachment()).getDisplayName();
        }
        body.setText(label);
    }

    /** Opens a picture or a video. */
    @Override
    protected void onItemClick() {
        if (message.getMsgType() == MsgTypeEnum.image) WatchMessagePictureActivity.start(context, message);
        else if (message.getMsgType() == MsgTypeEnum.video) WatchVideoActivity.start(context, message);
    }
}
