// Stand-in for the NetEase IM SDK (not served by a registry; registry's 3.2.0 lacks the members the code calls): the in-process services behind NIMClient.getService (login, messages, observers, downloads).
package com.netease.nimlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.p.c;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NimCore implements AuthService, MsgService, MsgServiceObserve {
    public static final NimCore I = new NimCore();
    /** onFailed codes of downloadAttachment. */
    public static final int CODE_ABORTED = -1, CODE_EXPIRED = 404, CODE_FAILED = 500;

    public volatile Context context;
    public volatile String account;
    volatile String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    volatile MsgAttachmentParser parser;
    final List<c> archive = new ArrayList<>();
    long lastServerId;
    final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<>();
    final List<Observer<AttachmentProgress>> progressObservers = new CopyOnWriteArrayList<>();
    final List<Observer<IMMessage>> statusObservers = new CopyOnWriteArrayList<>();

    private NimCore() {
    }

    public File saveDir() {
        Context app = context;
        return new File(app != null ? app.getFilesDir() : new File(System.getProperty("java.io.tmpdir")), "nim");
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static <T> void deliver(List<Observer<T>> observers, T event) {
        onMain(() -> {
            for (Observer<T> o : observers) {
                o.onEvent(event);
            }
        });
    }

    static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    /** Gives the message the next server id and keeps it in the archive (once). */
    void archive(c msg) {
        synchronized (archive) {
            if (!archive.contains(msg)) {
                msg.setServerId(++lastServerId);
                archive.add(msg);
            }
        }
    }

    // ---- AuthService

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        // Login succeeds at once with code 0 and keeps only the account name; nothing checks the
        // credentials here, unlike the real SDK, which authenticates against its server before it
        // answers.
        account = info.getAccount();
        Future<LoginInfo> future = new Future<>();
        future.finish(0, info);
        return future;
    }

    @Override
    public void logout() {
        account = null;
    }

    // ---- MsgService

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        // Nothing is transmitted. The message is marked outgoing and successful, archived and
        // reported to the status observers right away, whereas the real SDK sends it to its server
        // and reports success or failure later. The resend flag is ignored.
        c m = (c) msg;
        m.setDirect(MsgDirectionEnum.Out);
        m.setStatus(MsgStatusEnum.success);
        archive(m);
        deliver(statusObservers, msg);
        Future<Void> future = new Future<>();
        future.finish(0, null);
        return future;
    }

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account;
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    /** Marks the session's received messages read. */
    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        // The session type is ignored, so only the account is matched, and only against messages
        // held in this process's archive.
        synchronized (archive) {
            for (c m : archive) {
                if (m.getStatus() == MsgStatusEnum.unread && account != null && account.equals(m.getSessionId())) {
                    m.setStatus(MsgStatusEnum.read);
                }
            }
        }
    }

    /**
     * Downloads the attachment's url to getPathForSave() with the project's resumable downloader
     * (com.netease.nimlib.m.a.a.c) on a worker thread; thumb downloads fetch the same file. The
     * future returned is an AbortableFuture whose abort() stops the download.
     */
    @Override
    public InvocationFuture<Void> downloadAttachment(IMMessage msg, boolean thumb) {
        FileAttachment attachment = (FileAttachment) msg.getAttachment();
        String save = attachment.getPathForSave();
        long size = attachment.getSize();
        com.netease.nimlib.m.a.a.c loader = com.netease.nimlib.m.a.a.c.a();
        Future<Void> future = new Future<>();
        future.onAbort = loader::b;
        msg.setAttachStatus(AttachStatusEnum.transferring);
        new Thread(() -> {
            int[] code = {CODE_ABORTED};
            if (size > 0 && new File(save).length() == size) {
                code[0] = 0; // already on disk
            } else {
                loader.a(new com.netease.nimlib.m.a.a.c.a.a_2(attachment.getUrl(), save)
                        .a(msg.getUuid()).a(size > 0 ? size : -1).a(new Listener(msg.getUuid(), size, code)).a());
            }
            onMain(() -> {
                if (code[0] == 0) {
                    attachment.setPath(save);
                }
                msg.setAttachStatus(code[0] == 0 ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
                for (Observer<IMMessage> o : statusObservers) {
                    o.onEvent(msg);
                }
                future.finish(code[0], null);
            });
        }, "nim-download").start();
        return future;
    }

    /** Posts progress; code[0] becomes 0 when done, CODE_FAILED or CODE_EXPIRED on failure. */
    private final class Listener implements com.netease.nimlib.m.a.a.a {
        private final String uuid;
        private final int[] code;
        private long total;

        Listener(String uuid, long size, int[] code) {
            this.uuid = uuid;
            this.total = size;
            this.code = code;
        }

        @Override
        public void a(String name) {
        }

        @Override
        public void a(String name, long offset) {
            deliver(progressObservers, new AttachmentProgress(uuid, offset, total));
        }

        @Override
        public void b(String name, long total) {
            if (total > 0) {
                this.total = total;
            }
        }

        @Override
        public void b(String name) {
            code[0] = 0;
        }

        @Override
        public void a(String name, String error) {
            code[0] = CODE_FAILED;
        }

        @Override
        public void b(String name, String message) {
            code[0] = CODE_EXPIRED;
        }
    }

    // ---- MsgServiceObserve

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(receiveObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        observe(notificationObservers, observer, register);
    }

    @Override
    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        observe(progressObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe(statusObservers, observer, register);
    }

    /** A future answered on the main thread with onSuccess (code 0) or onFailed(code). */
    public static final class Future<T> implements AbortableFuture<T> {
        private RequestCallback<T> callback;
        private boolean done;
        private int code;
        private T result;
        Runnable onAbort;

        @Override
        public synchronized void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            if (done) {
                answer();
            }
        }

        synchronized void finish(int code, T result) {
            this.done = true;
            this.code = code;
            this.result = result;
            answer();
        }

        private void answer() {
            RequestCallback<T> cb = callback;
            if (cb != null) {
                int c = code;
                T r = result;
                onMain(() -> {
                    if (c == 0) {
                        cb.onSuccess(r);
                    } else {
                        cb.onFailed(c);
                    }
                });
            }
        }

        @Override
        public synchronized boolean abort() {
            if (done || onAbort == null) {
                return false;
            }
            onAbort.run();
            return true;
        }
    }
}
