/*
 * Options button that shows the close icon; its click handler is empty.
 */
package com.dorvorix.app.im.ui;

import android.content.Context;
import android.view.View;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.dorvorix.app.im.R;

public class OptionsButtonClose extends SessionCustomization.OptionsButton {
    /**
     * The constructor reads this static field, so changing it affects only buttons created
     * afterwards.
     */
    public static int custonIconId = R.mipmap.close;

    public OptionsButtonClose() {
        iconId = custonIconId;
    }

    @Override
    public void onClick(Context context, View view, String sessionId) {

    }
}
