/*
 * Configures how customer-service chats look in the UI kit. init maps each custom attachment class
 * to the view holder that draws it, and it needs the UI kit already initialized, as BTR_IM.init
 * arranges. getP2pCustomization builds a new customization on each call, with three toolbar
 * buttons and one input action.
 */
package com.dorvorix.app.im.session;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.dorvorix.app.im.session.actions.FileAction;
import com.dorvorix.app.im.session.extension.ConnectAttachment;
import com.dorvorix.app.im.session.extension.DisconnectAttachment;
import com.dorvorix.app.im.session.extension.EvaluationAttachment;
import com.dorvorix.app.im.session.extension.ForwardAttachment;
import com.dorvorix.app.im.session.extension.OrderAttachment;
import com.dorvorix.app.im.session.extension.TimeoutAttachment;
import com.dorvorix.app.im.session.extension.TransferOriginAttachment;
import com.dorvorix.app.im.session.extension.TransferTargetAttachment;
import com.dorvorix.app.im.session.viewholder.MsgViewHolderCommonTip;
import com.dorvorix.app.im.session.viewholder.MsgViewHolderConnectTip;
import com.dorvorix.app.im.session.viewholder.MsgViewHolderDisconnectTip;
import com.dorvorix.app.im.session.viewholder.MsgViewHolderForward;
import com.dorvorix.app.im.session.viewholder.MsgViewHolderOrder;
import com.dorvorix.app.im.session.viewholder.MsgViewHolderTransferTargetTip;
import com.dorvorix.app.im.ui.OptionsButtonClose;
import com.dorvorix.app.im.ui.OptionsButtonHistory;
import com.dorvorix.app.im.ui.OptionsButtonPhone;

import java.util.ArrayList;

public class SessionHelper {

    /**
     * Registers the custom messages' view holders with the UI kit.
     */
    public static void init() {
        NimUIKit.registerMsgItemViewHolder(OrderAttachment.class, MsgViewHolderOrder.class);
        NimUIKit.registerMsgItemViewHolder(ForwardAttachment.class, MsgViewHolderForward.class);
        NimUIKit.registerMsgItemViewHolder(ConnectAttachment.class, MsgViewHolderConnectTip.class);
        NimUIKit.registerMsgItemViewHolder(DisconnectAttachment.class, MsgViewHolderDisconnectTip.class);
        // Timeout, evaluation and transfer-origin notices all render through one common tip
        // holder, while the transfer target has its own.
        NimUIKit.registerMsgItemViewHolder(TimeoutAttachment.class, MsgViewHolderCommonTip.class);
        NimUIKit.registerMsgItemViewHolder(EvaluationAttachment.class, MsgViewHolderCommonTip.class);
        NimUIKit.registerMsgItemViewHolder(TransferOriginAttachment.class, MsgViewHolderCommonTip.class);
        NimUIKit.registerMsgItemViewHolder(TransferTargetAttachment.class, MsgViewHolderTransferTargetTip.class);
    }

    /**
     * The customer-service chat: history, phone and close buttons, and the file action.
     */
    public static SessionCustomization getP2pCustomization() {
        // New lists on each call, so changing one chat's buttons or actions does not affect
        // another chat.
        SessionCustomization customization = new SessionCustomization();
        customization.buttons = new ArrayList<>();
        customization.buttons.add(new OptionsButtonHistory());
        customization.buttons.add(new OptionsButtonPhone());
        customization.buttons.add(new OptionsButtonClose());
        customization.actions = new ArrayList<>();
        customization.actions.add(new FileAction());
        return customization;
    }
}
