// Stand-in for the NetEase IM SDK (not served by a registry; registry's 3.2.0 lacks the members the code calls): message service.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgService {
    String MSG_CHATTING_ACCOUNT_NONE = "";

    InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend);

    void setChattingAccount(String account, SessionTypeEnum sessionType);

    /** Downloads the attachment to its save path; the future returned is an AbortableFuture. */
    InvocationFuture<Void> downloadAttachment(IMMessage msg, boolean thumb);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);
}
