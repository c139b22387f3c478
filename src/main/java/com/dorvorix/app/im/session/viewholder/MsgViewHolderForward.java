/*
 * Shows a forwarded chat record as a card with an optional preview text. Tapping the card opens
 * ForwardChatRecordActivity for the forwarded message id. The left and right backgrounds both
 * resolve to a transparent color.
 */
package com.dorvorix.app.im.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.session.activity.ForwardChatRecordActivity;
import com.dorvorix.app.im.session.extension.ForwardAttachment;

/**
 * 转发聊天记录
 */
public class MsgViewHolderForward extends MsgViewHolderBase {

    private LinearLayout mLl_chat_content;
    private TextView mTv_chat_content;

    public MsgViewHolderForward(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.btr_nim_message_item_forward;
    }

    @Override
    protected void inflateContentView() {
        //父容器
        mLl_chat_content = (LinearLayout) view.findViewById(R.id.ll_chat_content);
        mTv_chat_content = (TextView) view.findViewById(R.id.tv_chat_content);
    }

    @Override
    protected void bindContentView() {
        ForwardAttachment forwardAttachment = (ForwardAttachment) message.getAttachment();
        // The preview is hidden when the attachment is null or its content is null or empty. Both
        // branches set visibility, so the row never keeps text from an earlier bind.
        if (forwardAttachment != null && !TextUtils.isEmpty(forwardAttachment.getForwardContent())) {
            mTv_chat_content.setVisibility(View.VISIBLE);
            mTv_chat_content.setText(forwardAttachment.getForwardContent());
        } else {
            mTv_chat_content.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onItemClick() {
        ForwardAttachment forwardAttachment = (ForwardAttachment) message.getAttachment();
        // Taps do nothing when there is no attachment or no forwarded message id. The third
        // argument passed to start is always false here.
        if (forwardAttachment != null && !TextUtils.isEmpty(forwardAttachment.getForwardMsgId())) {
            ForwardChatRecordActivity.start(context, forwardAttachment.getForwardMsgId(), false);
        }
    }

    @Override
    protected int leftBackground() {
        // Both sides return the same transparent color, so sent and received cards look alike.
        return com.dorvorix.app.im.R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return com.dorvorix.app.im.R.color.transparent;
    }
}
