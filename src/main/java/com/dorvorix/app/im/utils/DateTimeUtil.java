/*
 * Date helpers. Pattern constants are passed to SimpleDateFormat by two formatters, one taking
 * epoch millis and one taking a Date. Two functions snap a timestamp to the first or last
 * millisecond of its local day. Calendar.getInstance gives those day-boundary functions the
 * default time zone and locale.
 */
package com.dorvorix.app.im.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

    /**
     * 24小时 格式化方式
     */
    public static final String FORMAT_yyyy_MM_dd = "yyyy-MM-dd";

    public static final String FORMAT_MM_dd_HH_mm_ss = "MM-dd HH:mm:ss";

    public static final String FORMAT_yy_MM_dd_HH_mm_ss = "yy-MM-dd HH:mm:ss";

    public static final String FORMAT_yyyy = "yyyy";

    public static final String FORMAT_yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";

    public static final String FORMAT_HH_mm_ss = "HH:mm:ss";


    /**
     * 中文 24小时 格式化方式
     */
    public static final String FORMAT_CN_yyyy_MM_dd_HH_mm_ss =
        "yyyy年MM月dd日 HH:mm:ss";

    public static final String FORMAT_CN_HH_mm = "HH时mm分";

    public static final String FORMAT_CN_MM_dd_HH_mm = "MM月dd日 HH:mm";

    public static final String FORMAT_CN_yy_MM_dd = "yy年MM月dd日";

    public static final String FORMAT_CN_yyyy_MM_dd = "yyyy年MM月dd日";

    public static final String FORMAT_yyyy_dot_MM_dot_dd_HH_mm = "yyyy.MM.dd HH:mm";

    public static final String FORMAT_CN_yyyy_MM = "yyyy年MM月";

    public static final String FORMAT_CN_yyyy = "yyyy年";


    /**
     * Returns "" for any time of zero or below, and null if format throws. A fresh
     * SimpleDateFormat per call avoids sharing that non-thread-safe class. An invalid pattern
     * throws from the constructor, which sits outside the try.
     */
    public static String ConvertLongToDateTime(long time, String pattern) {

        String res = "";
        if (time > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);

            Date cal = new Date(time);

            try {
                res = sdf.format(cal);

            } catch (Exception e) {
                res = null;
            }

        }
        return res;
    }

    /**
     * Unlike the long version, this returns "" on any failure. A null Date makes format throw, the
     * exception is caught, and "" comes back.
     */
    public static String ConvertDateToDateTime(Date cal, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String res = "";
        try {
            res = sdf.format(cal);

        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Moves to 00:00:00.000 of the same local day.
     */
    public static long convertTimeAfterDawn(long dataTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dataTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // This set overload does not touch milliseconds, which is why the next line clears them;
        // for example, 10:15:30.250 becomes 00:00:00.000 on the same day.
        calendar.set(year, month, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Moves to 23:59:59.999 of the same local day.
     */
    public static long convertTimeBeforeDawn(long dataTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dataTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // For example, 10:15:30.250 becomes 23:59:59.999 on the same day; the next line fills in
        // the milliseconds.
        calendar.set(year, month, day, 23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

}
