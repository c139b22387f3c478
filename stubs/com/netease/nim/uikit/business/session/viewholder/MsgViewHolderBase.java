// Replacement for the NetEase IM UI kit (not served by a registry): a message row (bubble, check box, status).
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/**
 * Row layout: check box, then message_item_body (in a FrameLayout) holding contentContainer (the bubble, into which
 * getContentResId() is inflated) and a status line.
 */
public abstract class MsgViewHolderBase extends RecyclerViewHolder<BaseMultiItemFetchLoadAdapter, BaseViewHolder, IMMessage> {
    protected View view;
    protected Context context;
    protected IMMessage message;
    protected View contentContainer;
    private View body;
    private CheckBox checkBox;
    private TextView statusLabel;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    /** Centred, no bubble. */
    protected boolean isMiddleItem() {
        return false;
    }

    protected boolean shouldDisplayReceipt() {
        return true;
    }

    /** A tap on the bubble (outside selection mode). */
    protected void onItemClick() {
    }

    protected int leftBackground() {
        return R.drawable.nim_message_item_left_bg;
    }

    protected int rightBackground() {
        return R.drawable.nim_message_item_right_bg;
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    public MsgAdapter getMsgAdapter() {
        return (MsgAdapter) getAdapter();
    }

    @Override
    public void convert(BaseViewHolder holder, IMMessage data, int position, boolean isScrolling) {
        message = data;
        if (view == null) inflate(holder);
        // No avatar, nickname or time is bound for a row in this stub, unlike the kit's message
        // row, which shows them.
        boolean middle = isMiddleItem(), received = isReceivedMessage();
        checkBox.setVisibility(getMsgAdapter().isShowCheck() ? View.VISIBLE : View.GONE);
        checkBox.setChecked(MessageListPanelEx.isChecked(message));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) body.getLayoutParams();
        lp.gravity = middle ? Gravity.CENTER_HORIZONTAL : received ? Gravity.START : Gravity.END;
        body.setLayoutParams(lp);
        ((LinearLayout) body).setGravity(lp.gravity);
        if (middle) contentContainer.setBackground(null);
        else contentContainer.setBackgroundResource(received ? leftBackground() : rightBackground());
        bindStatus(middle || received);
        bindContentView();
    }

    private void inflate(BaseViewHolder holder) {
        view = holder.itemView;
        context = view.getContext();
        body = view.findViewById(R.id.message_item_body);
        contentContainer = view.findViewById(R.id.message_item_content);
        checkBox = view.findViewById(R.id.nim_message_item_check);
        statusLabel = view.findViewById(R.id.nim_message_item_status);
        View.inflate(context, getContentResId(), (ViewGroup) contentContainer);
        checkBox.setOnClickListener(v -> MessageListPanelEx.setCheck(message, checkBox.isChecked()));
        contentContainer.setOnClickListener(v -> {
            if (getMsgAdapter().isShowCheck()) {
                checkBox.setChecked(!checkBox.isChecked());
                MessageListPanelEx.setCheck(message, checkBox.isChecked());
            } else {
                onItemClick();
            }
        });
        contentContainer.setOnLongClickListener(v -> !getMsgAdapter().isShowCheck() && getMsgAdapter().getEventListener() != null
                && getMsgAdapter().getEventListener().onViewHolderLongClick(contentContainer, view, message));
        inflateContentView();
    }

    /** "发送失败" for a failed message; "已读" for a read one, unless received, receipts are off, or "hideReadReceipt". */
    private void bindStatus(boolean noReceipt) {
        Map<String, Object> ext = message.getLocalExtension();
        boolean hide = noReceipt || !shouldDisplayReceipt() || (ext != null && Boolean.TRUE.equals(ext.get("hideReadReceipt")));
        MsgStatusEnum status = message.getStatus();
        // A failed message only gets a text label here, not the kit's alert icon that lets the
        // user resend it.
        int text = status == MsgStatusEnum.fail ? R.string.nim_send_failed : status == MsgStatusEnum.read && !hide ? R.string.nim_read : 0;
        statusLabel.setVisibility(text == 0 ? View.GONE : View.VISIBLE);
        if (text != 0) statusLabel.setText(text);
    }
}
