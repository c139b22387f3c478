/*
 * Both d overloads ignore their arguments and return 0, producing no log output.
 */
package com.ixneto.flutter.update.utils;

public class LogUtil {

    public static int d(String tag, String msg) {
        return 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return 0;
    }
}
