// Stand-in for the NetEase IM SDK (not served by a registry; registry's 3.2.0 lacks the members the code calls): entry point; the services are one in-process object (com.netease.nimlib.NimCore).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.NimCore;

public class NIMClient {

    /** Keeps the app context; attachments are saved under its files dir /nim. */
    public static void init(Context context) {
        NimCore.I.context = context.getApplicationContext();
    }

    /** MsgService, MsgServiceObserve or AuthService. */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(NimCore.I);
    }

    public static String getCurrentAccount() {
        return NimCore.I.account;
    }
}
