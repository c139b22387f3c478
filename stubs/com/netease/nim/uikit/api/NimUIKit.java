// Replacement for the NetEase IM UI kit (not served by a registry): the kit's entry point.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.util.HashMap;
import java.util.Map;

public class NimUIKit {
    private static Context context;
    private static final Map<Class<?>, Class<? extends MsgViewHolderBase>> holders = new HashMap<>();

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return NIMClient.getCurrentAccount();
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> holder) {
        holders.put(attach, holder);
    }

    /** The holder registered for the attachment's class (or a superclass), else the plain text holder. */
    public static Class<? extends MsgViewHolderBase> getViewHolder(MsgAttachment attachment) {
        for (Class<?> c = attachment == null ? null : attachment.getClass(); c != null; c = c.getSuperclass()) {
            if (holders.containsKey(c)) return holders.get(c);
        }
        return MsgViewHolderText.class;
    }
}
