// Replacement for the NetEase IM UI kit (not served by a registry): what the session panels call back.
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ModuleProxy {
    /** Sends the message and shows it in the list; false when it was not sent. */
    boolean sendMessage(IMMessage message);
}
