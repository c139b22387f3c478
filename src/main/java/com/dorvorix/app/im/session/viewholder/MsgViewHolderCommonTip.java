/*
 * Shows a centred tip in a chat session, optionally with a reconnect button. inflateContentView
 * looks up the views once and keeps the container proxy when it is a BtrMessageFragment.
 * bindContentView then takes the text from the tip attachment, the message body or its remote
 * extension. Only a tip attachment can turn the reconnect button on. The text goes through
 * MoonUtil so emoji and anchor tags render, with link clicks enabled.
 */
package com.dorvorix.app.im.session.viewholder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.session.extension.TipAttachment;
import com.dorvorix.app.im.session.fragment.BtrMessageFragment;

import java.util.Map;

/**
 * 通用提示
 */
public class MsgViewHolderCommonTip extends MsgViewHolderBase {
    protected TextView notificationTextView;
    protected TextView connectTextView;
    /**
     * Set at inflate time and null when the container proxy is another type; a null value keeps
     * the reconnect button hidden.
     */
    protected BtrMessageFragment fragment;

    public MsgViewHolderCommonTip(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.btr_nim_message_item_notification;
    }

    @Override
    protected void inflateContentView() {
        notificationTextView = (TextView) view.findViewById(R.id.message_item_notification_label);
        connectTextView = (TextView) view.findViewById(R.id.message_item_notification_btn);
        if (getMsgAdapter().getContainer().proxy instanceof BtrMessageFragment) {
            fragment = (BtrMessageFragment) getMsgAdapter().getContainer().proxy;
        }
    }

    @Override
    protected void bindContentView() {
        // Fallback text used when no source sets the text. The button is hidden up front because
        // the row may be reused.
        String text = "未知通知提醒";
        connectTextView.setVisibility(View.GONE);

        // Text sources in order: the attachment's content; else, when the body is empty, the
        // remote extension's "content" entry; else the body. An extension without that key gives
        // null, which hides the row below.
        TipAttachment attachment = (TipAttachment) message.getAttachment();
        if (attachment != null) {
            text = attachment.getContent();
            showConnectView(attachment.reconnect());
        } else if (TextUtils.isEmpty(message.getContent())) {
            Map<String, Object> remoteExtension = message.getRemoteExtension();
            if (remoteExtension != null && !remoteExtension.isEmpty()) {
                text = (String) remoteExtension.get("content");
            }
        } else {
            text = message.getContent();
        }

        // Empty text hides the label's whole parent container and skips the rest of the binding;
        // other text shows it again, as the row may be a recycled one.
        if (TextUtils.isEmpty(text)) {
            ((View) notificationTextView.getParent()).setVisibility(View.GONE);
            return;
        }

        ((View) notificationTextView.getParent()).setVisibility(View.VISIBLE);
        handleTextNotification(text);
    }

    private void handleTextNotification(String text) {
        MoonUtil.identifyFaceExpressionAndATags(context, notificationTextView, text, ImageSpan.ALIGN_BOTTOM);
        notificationTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }

    /**
     * The button appears only when the tip asks for reconnection, the fragment is present and it
     * is not already connecting. The click handler is attached only if the adapter has an event
     * listener. At click time it reads the proxy again instead of using the cached field.
     */
    private void showConnectView(boolean reconnect) {
        if (reconnect && null != fragment && !fragment.isConnectingSession()) {
            if (getMsgAdapter().getEventListener() != null) {
                connectTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getMsgAdapter().getContainer().proxy instanceof BtrMessageFragment) {
                            BtrMessageFragment fragment = (BtrMessageFragment) getMsgAdapter().getContainer().proxy;
                            fragment.reconnect();
                        }
                    }
                });
            }
            connectTextView.setVisibility(View.VISIBLE);
        } else {
            connectTextView.setVisibility(View.GONE);
        }
    }
}
