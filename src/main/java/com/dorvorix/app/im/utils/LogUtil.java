/*
 * Logging stubs: every call returns 0 and discards its input, so callers produce no output.
 */
package com.dorvorix.app.im.utils;

/**
 * 只需修改此处输出，全部log的输入和输出都将变化。
 */
public class LogUtil {

    public static int d(String tag, String msg) {
        return 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return 0;
    }

}
