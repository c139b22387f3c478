/*
 * Shows a centered tip row for a transfer message. bindContentView reads the
 * TransferTargetAttachment and shows or hides an optional status line. It then calls
 * showMessageList, which either widens the row and wires up a clickable history panel that
 * summarises both parties, or collapses the row again. Finally handleTextNotification renders the
 * content text with emoji and link parsing. The panel's tag carries the origin session id from
 * binding to onClick. Holders are recycled, so each branch resets the visibility and widths that
 * an earlier bind may have left.
 */
package com.dorvorix.app.im.session.viewholder;

import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.dorvorix.app.im.BTR_IM;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.preference.Preferences;
import com.dorvorix.app.im.session.activity.WebViewActivity;
import com.dorvorix.app.im.session.extension.TransferTargetAttachment;

/**
 * 转接会话提醒
 */

public class MsgViewHolderTransferTargetTip extends MsgViewHolderBase implements View.OnClickListener {
    protected TextView notificationTextView;
    /**
     * History panel; while visible, its tag holds the origin session id that onClick reads back.
     */
    protected View ll_message_list;
    protected TextView tv_message_content;

    public MsgViewHolderTransferTargetTip(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.btr_nim_message_item_tip_transfer_target;
    }

    @Override
    protected void inflateContentView() {
        // The views are looked up once per inflation, and every bind reuses them, so these ids
        // must exist in the content layout.
        notificationTextView = (TextView) view.findViewById(R.id.message_item_notification_label);
        ll_message_list = view.findViewById(R.id.ll_message_list);
        tv_message_content = view.findViewById(R.id.tv_message_content);
    }

    @Override
    protected void bindContentView() {
        // Fallback text, used only when the message has no attachment.
        String text = "未知通知提醒";
        TransferTargetAttachment attachment = (TransferTargetAttachment) message.getAttachment();
        if (attachment != null) {
            text = attachment.getContent();
            // The else branch hides the status view explicitly because a recycled holder may still
            // be showing the previous message's status.
            if (!TextUtils.isEmpty(attachment.getStatusText())) {
                TextView textView = view.findViewById(R.id.message_item_notification_status);
                textView.setVisibility(View.VISIBLE);
                textView.setText(attachment.getStatusText());
            } else {
                view.findViewById(R.id.message_item_notification_status).setVisibility(View.GONE);
            }
            showMessageList(attachment.isShowMessageHistory(), attachment);
        }
        handleTextNotification(text);
    }

    private void showMessageList(boolean show, TransferTargetAttachment attachment) {
        if (show) {
            // Both the body and the content container are set to MATCH_PARENT so the panel spans
            // the row. The casts need the body to sit in a FrameLayout and the container in a
            // LinearLayout; otherwise a ClassCastException is thrown.
            LinearLayout body = view.findViewById(com.netease.nim.uikit.R.id.message_item_body);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) body.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            body.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            contentContainer.setLayoutParams(params);
            ll_message_list.setVisibility(View.VISIBLE);
            // Storing the session id on the view lets onClick build the URL without holding onto
            // the attachment.
            ll_message_list.setTag(attachment.getOriginSessionId());
            ll_message_list.setOnClickListener(this);
            ll_message_list.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getMsgAdapter().getEventListener() != null) {//长按事件的处理逻辑：消息框和转发消息 外部传进来的 Listener
                        getMsgAdapter().getEventListener().onViewHolderLongClick(contentContainer, v, message);
                        return true;
                    }
                    // Returning false leaves the long press unconsumed when no listener is
                    // registered.
                    return false;
                }
            });

            // The summary is built from both infos, for example "[X]Ann与[商家]Bob的会话记录". If either
            // info is null, that side is dropped and only the joining text remains.
            StringBuffer buffer = new StringBuffer();
            if (attachment.getFromInfo() != null) {
                buffer.append("[").append(attachment.getFromInfo().organizationName).append("]").append(attachment.getFromInfo().nickName);
            }
            buffer.append("与");
            if (attachment.getOriginInfo() != null) {
                // The origin's organization name is shown only when organizationType is 2; any
                // other type shows the fixed label 商家.
                buffer.append("[").append(attachment.getOriginInfo().organizationType == 2 ? attachment.getOriginInfo().organizationName : "商家").append("]").append(attachment.getOriginInfo().nickName);
            }
            buffer.append("的会话记录");

            tv_message_content.setText(buffer.toString());
        } else {
            // These restore wrap-content widths, so a recycled holder that showed the panel before
            // shrinks back to tip size.
            ll_message_list.setVisibility(View.GONE);
            view.findViewById(com.netease.nim.uikit.R.id.message_item_body).getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
            contentContainer.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    private void handleTextNotification(String text) {
        // Emoji and anchor tags become bottom-aligned spans. The LinkMovementMethod set next is
        // what makes the link spans react to taps.
        MoonUtil.identifyFaceExpressionAndATags(context, notificationTextView, text,
                ImageSpan.ALIGN_BOTTOM);
        notificationTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_message_list) {
            // The URL carries the current account, token, channel and the URL-encoded tag.
            // String.valueOf turns a null tag into the text "null".
            WebViewActivity.startWebViewActivityWithURL(context, BTR_IM.HOST + "/h5/#/conversation?accId=" + Preferences.getUserAccount() + "&accToken=" + Preferences.getUserToken() + "&req_channel=" + BTR_IM.CHANNEL + "&sessionId=" + Uri.encode(String.valueOf(v.getTag())));
        }
    }

    @Override
    protected boolean isMiddleItem() {
        // Returning true centers the row, and no read receipt is shown for it.
        return true;
    }

    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }
}
