/*
 * Options button that opens a web history page for a session. It passes the signed-in account,
 * token, channel and the session id as query parameters after the hash route.
 */
package com.dorvorix.app.im.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.dorvorix.app.im.BTR_IM;
import com.dorvorix.app.im.R;
import com.dorvorix.app.im.preference.Preferences;
import com.dorvorix.app.im.session.activity.WebViewActivity;

public class OptionsButtonHistory extends SessionCustomization.OptionsButton {
    /**
     * The constructor reads this static field, so a new value applies only to later instances.
     */
    public static int custonIconId = R.mipmap.history;

    public OptionsButtonHistory() {
        iconId = custonIconId;
    }

    @Override
    public void onClick(Context context, View view, String sessionId) {
        // String.valueOf maps a null session id to "null" before it is URL-encoded.
        WebViewActivity.startWebViewActivityWithURL(context, BTR_IM.HOST + "/h5/#/history?accId=" + Preferences.getUserAccount() + "&accToken=" + Preferences.getUserToken() + "&req_channel=" + BTR_IM.CHANNEL + "&to=" + Uri.encode(String.valueOf(sessionId)));
    }
}
