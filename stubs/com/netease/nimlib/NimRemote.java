// Stand-in for the NetEase IM SDK (not served by a registry; registry's 3.2.0 lacks the members the code calls): the remote side's hook (backend replacement, example, tests): delivers incoming messages and
// custom notifications to the observers on the main thread, and reads the message archive.
package com.netease.nimlib;

import com.netease.nimlib.p.c;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NimRemote {
    private static final NimCore CORE = NimCore.I;
    /** The attach JSON each custom message arrived with, by server id. */
    private static final Map<Long, String> DELIVERED_ATTACH = new ConcurrentHashMap<>();

    private NimRemote() {
    }

    public static IMMessage receiveText(String fromAccount, String text) {
        return receive(from(MessageBuilder.createTextMessage(fromAccount, SessionTypeEnum.P2P, text), fromAccount));
    }

    /** The attach JSON goes through the registered MsgAttachmentParser (null without one). */
    public static IMMessage receiveCustom(String fromAccount, String attachJson) {
        MsgAttachmentParser parser = CORE.parser;
        IMMessage msg = receive(from(MessageBuilder.createCustomMessage(fromAccount, SessionTypeEnum.P2P, null,
                parser != null ? parser.parse(attachJson) : null), fromAccount));
        DELIVERED_ATTACH.put(msg.getServerId(), attachJson);
        return msg;
    }

    /** The attach JSON of a received custom message as delivered, or null (sent, or not custom). */
    public static String deliveredAttach(long serverId) {
        return DELIVERED_ATTACH.get(serverId);
    }

    /** Marks the message incoming (read if its session is the chatting account), gives it a server id, archives and delivers it. */
    public static IMMessage receive(IMMessage message) {
        c msg = (c) message;
        msg.setDirect(MsgDirectionEnum.In);
        boolean chatting = msg.getSessionId() != null && msg.getSessionId().equals(CORE.chattingAccount);
        msg.setStatus(chatting ? MsgStatusEnum.read : MsgStatusEnum.unread);
        CORE.archive(msg);
        NimCore.deliver(CORE.receiveObservers, Collections.singletonList(message));
        return message;
    }

    public static void receiveNotification(String fromAccount, String content) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(fromAccount);
        notification.setFromAccount(fromAccount);
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setContent(content);
        NimCore.deliver(CORE.notificationObservers, notification);
    }

    public static IMMessage findByServerId(long serverId) {
        synchronized (CORE.archive) {
            for (c msg : CORE.archive) {
                if (msg.getServerId() == serverId) {
                    return msg;
                }
            }
        }
        return null;
    }

    /** Sent and received messages, in order. */
    public static List<IMMessage> archive() {
        synchronized (CORE.archive) {
            return new ArrayList<>(CORE.archive);
        }
    }

    /** Forgets the archive, observers, parser, login and chatting account (between tests). */
    public static void reset() {
        synchronized (CORE.archive) {
            CORE.archive.clear();
            CORE.lastServerId = 0;
        }
        DELIVERED_ATTACH.clear();
        CORE.receiveObservers.clear();
        CORE.notificationObservers.clear();
        CORE.progressObservers.clear();
        CORE.statusObservers.clear();
        CORE.parser = null;
        CORE.account = null;
        CORE.chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
    }

    private static c from(IMMessage message, String fromAccount) {
        c msg = (c) message;
        msg.setFromAccount(fromAccount);
        return msg;
    }
}
