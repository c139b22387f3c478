/*
 * Options button holding two phone icon ids. It starts with phone_no, and its click handler is
 * empty.
 */
package com.dorvorix.app.im.ui;

import android.content.Context;
import android.view.View;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.dorvorix.app.im.R;

public class OptionsButtonPhone extends SessionCustomization.OptionsButton {
    /**
     * The constructor uses only phone_no; phone is exposed as the other icon id.
     */
    public static int phone = R.mipmap.phone;
    public static int phone_no = R.mipmap.phone_no;
    public OptionsButtonPhone() {
        iconId = phone_no;
    }

    @Override
    public void onClick(Context context, View view, String sessionId) {

    }


}
