/*
 * Shows the notice that a service session ended, worded by who ended it. A reconnect button
 * appears when the host fragment is not already connecting. inflateContentView finds the label and
 * button and keeps the BtrMessageFragment proxy if there is one. bindContentView sets the text,
 * calls showConnectView, and then calls handleTextNotification.
 */
package com.dorvorix.app.im.session.viewholder;

import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.session.extension.DisconnectAttachment;
import com.dorvorix.app.im.session.fragment.BtrMessageFragment;

/**
 * desc   : 服务断开提示消息
 */
public class MsgViewHolderDisconnectTip extends MsgViewHolderBase {


    protected TextView notificationTextView;
    private TextView connectTextView;
    private BtrMessageFragment fragment;

    public MsgViewHolderDisconnectTip(BaseMultiItemFetchLoadAdapter adapter) {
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
        // When the proxy is any other type, fragment stays null and the button is always hidden.
        if(getMsgAdapter().getContainer().proxy instanceof BtrMessageFragment){
            fragment = (BtrMessageFragment)getMsgAdapter().getContainer().proxy;
        }
    }

    @Override
    protected void bindContentView() {
        // This text is used when the attachment is null. The button's visibility is then left
        // untouched.
        String content = "未知通知提醒";

        DisconnectAttachment disconnectAttachment = (DisconnectAttachment)message.getAttachment();
        if(disconnectAttachment != null) {

            // A received notice means the other side ended the session; a sent one means the user
            // did.
            content = isReceivedMessage() ? " 对方已断开会话":"您已主动结束会话，会话已断开";
            showConnectView();
        }
        handleTextNotification(content);
    }

    private void showConnectView(){
        // There is no length test here. Either wording shows the button whenever the fragment
        // exists and isConnectingSession returns false.
        if(fragment != null && !fragment.isConnectingSession()) {
                // A click handler is attached only when an event listener exists, but the button
                // becomes visible either way.
                if (getMsgAdapter().getEventListener() != null) {
                    connectTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The proxy is checked again at click time rather than using the
                            // cached fragment.
                            if (getMsgAdapter().getContainer().proxy instanceof BtrMessageFragment) {
                                ((BtrMessageFragment) getMsgAdapter().getContainer().proxy).reconnect();
                            }
                        }
                    });
                }
                connectTextView.setVisibility(View.VISIBLE);

                return;
        }
        connectTextView.setVisibility(View.GONE);

    }


    private void handleTextNotification(String text) {
        MoonUtil.identifyFaceExpressionAndATags(context, notificationTextView, text,
                ImageSpan.ALIGN_BOTTOM);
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
}
