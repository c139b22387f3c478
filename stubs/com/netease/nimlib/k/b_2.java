// Stand-in for the NetEase IM SDK (not served by a registry; registry's 3.2.0 lacks the members the code calls): log (obfuscated name, called by the project's downloader).
package com.netease.nimlib.k;

import android.util.Log;

public class b_2 {
    private static final String TAG = "NIM";

    /** Failures. */
    public static void m(String msg) {
        Log.w(TAG, msg);
    }

    /** Stats and debug. */
    public static void n(String msg) {
        Log.d(TAG, msg);
    }
}
