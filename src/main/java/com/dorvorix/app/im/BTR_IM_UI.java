/*
 * Supplies the default toolbar style, titles and avatar resources for the module's screens.
 */
package com.dorvorix.app.im;

import android.text.TextUtils;

import com.dorvorix.app.im.entity.BtrRecentContact;
import com.dorvorix.app.im.ui.ToolBarStyle;
import com.dorvorix.app.im.webservice.response.SessionsDate;

/**
 * 客服模块界面的默认样式与文案
 */
public class BTR_IM_UI {

    public static ToolBarStyle getToolBarStyle() {
        return new ToolBarStyle();
    }

    public static String getBtrSessionTitle(BtrRecentContact contact) {
        // A null or empty group name gives the generic online-service title.
        return TextUtils.isEmpty(contact.getGroupName()) ? "在线客服" : contact.getGroupName();
    }

    public static String getBtrEvaluateTitle(SessionsDate session) {
        // Builds the evaluation prompt around the group name, or around a generic "this" wording
        // when that name is empty.
        return "请对" + (TextUtils.isEmpty(session.getToGroupName()) ? "本次" : session.getToGroupName()) + "服务进行评价";
    }

    /**
     * Organization type 2 is the platform's service desk; any other type is a merchant.
     */
    public static int getAvatarId(int organizationType) {
        return organizationType == 2 ? R.drawable.btr_avatar_service : R.drawable.btr_avatar_merchant;
    }
}
