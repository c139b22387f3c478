/*
 * Sets up the customer-service IM module and holds its process-wide state. init reads the host and
 * channel settings, starts the IM SDK and its UI kit, registers the custom attachment parser and
 * the message view holders, and subscribes to the SDK's custom notifications. On success, login
 * stores the login info, saves the account and token, and starts BTR_IMService's system-account
 * query. Preferences takes its context from NimUIKit, so NimUIKit.init must have run before a
 * login succeeds. Custom notifications reach each java.util.Observer added through
 * addCustomNotificationObervable, by way of a shared Observable that the SDK observer feeds.
 */
package com.dorvorix.app.im;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.dorvorix.app.im.preference.Preferences;
import com.dorvorix.app.im.session.SessionHelper;
import com.dorvorix.app.im.session.extension.CustomAttachParser;
import com.dorvorix.app.im.utils.ToastUtils;
import com.dorvorix.app.im.webservice.WebService;

import java.util.Observable;
import java.util.Observer;

/**
 * 客服模块入口：init 后 login，之后即可打开 QuestionListActivity。
 */
public class BTR_IM {
    /**
     * Backend root, read from the btr_im_host setting by init unless already set; change it with
     * setHost so the web client follows.
     */
    public static String HOST;
    /**
     * init always overwrites this from the btr_im_channel setting, unlike HOST.
     */
    public static String CHANNEL;

    /**
     * Set only in login's success callback, so it stays null until a login has succeeded.
     */
    private static LoginInfo loginInfo;

    /**
     * java.util.Observable delivers nothing unless setChanged was called first, so this override
     * marks every call as changed; without it, no observer would be notified.
     */
    private static final Observable customNotifications = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };

    /**
     * A single instance held in a field and registered once by init; it forwards each SDK custom
     * notification to the java.util observers.
     */
    private static final com.netease.nimlib.sdk.Observer<CustomNotification> notificationObserver =
            notification -> customNotifications.notifyObservers(notification);

    public static void init(Context context) {
        // Uses the application context, so an Activity passed in is not what gets handed to the
        // SDK and utilities.
        context = context.getApplicationContext();
        // A HOST set through setHost before init is kept; only an empty or null one falls back to
        // the resource.
        if (TextUtils.isEmpty(HOST)) {
            HOST = context.getString(R.string.btr_im_host);
        }
        CHANNEL = context.getString(R.string.btr_im_channel);
        ToastUtils.init(context);
        NIMClient.init(context);
        NimUIKit.init(context);
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        SessionHelper.init();
        // Subscribed last, after the SDK, the UI kit, the parser and the view holders are all set
        // up.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, true);
    }

    public static void setHost(String host) {
        HOST = host;
        WebService.changeBaseURL(host);
    }

    /**
     * Logs in to the IM SDK; on success the account and token are kept and the system account is
     * loaded.
     */
    public static void login(final String account, final String token, final RequestCallback<LoginInfo> callback) {
        // A new LoginInfo carries the given account and token; the SDK's result is relayed to the
        // caller's callback, which may be null.
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token)).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                // Stored before the caller's onSuccess runs, so getLoginInfo already returns it
                // inside that callback.
                loginInfo = info;
                Preferences.saveString(Preferences.KEY_USER_ACCOUNT, account);
                Preferences.saveString(Preferences.KEY_USER_TOKEN, token);
                // This query is asynchronous, so systemAccount and queueCachedOpen may still be
                // unset when callback.onSuccess runs.
                BTR_IMService.querySystemAccount();
                if (callback != null) callback.onSuccess(info);
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) callback.onException(exception);
            }
        });
    }

    public static LoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * Observers get update(observable, CustomNotification) for every custom notification.
     */
    public static void addCustomNotificationObervable(Observer observer, boolean register) {
        // Observable does not add the same observer twice, ignores deleting one that was never
        // added, and throws on a null add.
        if (register) {
            customNotifications.addObserver(observer);
        } else {
            customNotifications.deleteObserver(observer);
        }
    }
}
