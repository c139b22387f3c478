/*
 * Stores strings in the private btr_im shared preferences, which it reaches through the UI kit's
 * context, so it works only after NimUIKit.init.
 */
package com.dorvorix.app.im.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * The logged-in account and token, and the per-chat drafts.
 */
public class Preferences {
    public static final String KEY_USER_ACCOUNT = "btr_user_account";
    public static final String KEY_USER_TOKEN = "btr_user_token";

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    public static String getString(String key) {
        // Null when the key was never saved.
        return getSharedPreferences().getString(key, null);
    }

    public static void saveString(String key, String value) {
        // apply writes to disk in the background, while a read right after already sees the new
        // value from memory.
        getSharedPreferences().edit().putString(key, value).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return NimUIKit.getContext().getSharedPreferences("btr_im", Context.MODE_PRIVATE);
    }
}
