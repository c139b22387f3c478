// Replacement for the NetEase IM UI kit (not served by a registry): what a session screen adds.
package com.netease.nim.uikit.api.model.session;

import android.content.Context;
import android.view.View;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionCustomization implements Serializable {
    /** Buttons on the right of the toolbar. */
    public ArrayList<OptionsButton> buttons;
    /** Actions appended to the input panel's default actions. */
    public ArrayList<BaseAction> actions;

    public static abstract class OptionsButton implements Serializable {
        public int iconId;

        public abstract void onClick(Context context, View view, String sessionId);
    }
}
