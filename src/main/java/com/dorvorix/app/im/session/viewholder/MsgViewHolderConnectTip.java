/*
 * Shows a notice row saying who is serving the user, or that the other side is offline, away or
 * busy, with an optional reconnect button. inflateContentView finds the label and the button. It
 * also keeps the hosting BtrMessageFragment when the adapter's container proxy is one.
 * bindContentView builds the text from the ConnectAttachment, lets showConnectView decide whether
 * the button is visible, and passes the text to handleTextNotification. The cached fragment is the
 * only state shared between inflation and binding.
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
import com.dorvorix.app.im.session.extension.ConnectAttachment;
import com.dorvorix.app.im.session.extension.TipAttachment;
import com.dorvorix.app.im.session.fragment.BtrMessageFragment;

/**
 * desc   : 服务连接提示消息
 */
public class MsgViewHolderConnectTip extends MsgViewHolderBase {

    protected TextView notificationTextView;
    private TextView connectTextView;
    private BtrMessageFragment fragment;

    public MsgViewHolderConnectTip(BaseMultiItemFetchLoadAdapter adapter) {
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
        // For any other proxy type, fragment stays null and showConnectView always hides the
        // button.
        if(getMsgAdapter().getContainer().proxy instanceof BtrMessageFragment){
            fragment = (BtrMessageFragment)getMsgAdapter().getContainer().proxy;
        }
    }

    @Override
    protected void bindContentView() {
            // This text is kept when the attachment is null. In that case showConnectView is
            // skipped, so the button keeps whatever visibility the view already had.
            String content = "未知通知提醒";
            ConnectAttachment connectAttachment = (ConnectAttachment)message.getAttachment();
            if(connectAttachment != null) {
                TipAttachment.Info info;
                // A received notice describes the sender; a sent one describes the recipient.
                if (isReceivedMessage()) {
                    info = connectAttachment.getFromInfo();
                } else {
                    info = connectAttachment.getToInfo();
                }
                // When there is no status at all, the notice gets the same labeled serving text as
                // an available agent.
                if (connectAttachment.getToStatus() == null) {
                    content = getDisplayName(info) + info.nickName + " 正在为您服务";
                } else if (!connectAttachment.getToStatus().onlineStatus || "LEAVE".equals(connectAttachment.getToStatus().workingStatus)|| connectAttachment.getToStatus().isBusy) {
                    if (!connectAttachment.getToStatus().onlineStatus) {
                        content = info.nickName + " 不在线，您的消息将在对方上线后进行回复，为您带来不便敬请谅解！";
                    }else if("LEAVE".equals(connectAttachment.getToStatus().workingStatus)) {
                        content = info.nickName + "  暂时离开，您的消息将在对方上线后进行回复，为您带来不便敬请谅解！";
                    }else if(connectAttachment.getToStatus().isBusy){
                        content = info.nickName + " 忙碌中，您的消息可能回复不及时，敬请谅解！";
                    }
                } else {
                    content = getDisplayName(info) + info.nickName + " 正在为您服务";
                }
                showConnectView(content);
            }

            handleTextNotification(content);
    }

    /**
     * organizationType 2 with organizationId 88888 gets one bracketed label. Type 2 with any other
     * id gets a second label, and every other type gets a third. Each label is eight characters
     * long, which counts toward the length test in showConnectView.
     */
    private String getDisplayName(TipAttachment.Info info){
        String displayName;

        if(info.organizationType == 2) {
            if (info.organizationId == 88888) {
                displayName = "[示例平台客服]";
            } else {
                displayName = "[示例技术支持]";
            }
        }else{
            displayName = "[示例商品客服]";
        }

        return displayName;
    }

    private void showConnectView(String content){
        if(fragment != null && !fragment.isConnectingSession()) {
            // Traced through bindContentView, the serving text is an 8-character label, the
            // nickname, and a 7-character suffix. It stays under 20 only for nicknames of up to
            // four characters. The offline, away and busy texts are all longer than 20, so the
            // button can appear only beside a short serving notice.
            if(content.length() < 20) {
                // Without an event listener no click handler is attached here, but the button is
                // still made visible below.
                if (getMsgAdapter().getEventListener() != null) {
                    connectTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The proxy type is checked again at click time instead of using the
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
        }
        connectTextView.setVisibility(View.GONE);

    }

    /**
     * LinkMovementMethod lets clickable spans that MoonUtil placed in the text respond to taps.
     */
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
