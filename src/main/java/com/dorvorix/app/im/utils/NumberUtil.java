/*
 * String-to-number conversions that fall back to defaults, plus helpers that format doubles, trim
 * trailing zeros and cut text at the first space.
 */
package com.dorvorix.app.im.utils;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class NumberUtil {

    public static int toInt(String string) {
        return toInt(string, 0);
    }

    /**
     * String 转 int
     */
    public static int toInt(String string, int defaultValue) {
        // Any parse failure falls back to defaultValue, including null, "" or "1.5".
        try {
            return Integer.parseInt(string);
        } catch (Exception e) {
        }

        return defaultValue;
    }

    public static double toDouble(String str) {
        return toDouble(str, 0);
    }

    /**
     * String 转 double
     */
    public static double toDouble(String str, double defaultValue) {
        try {
            // Double.valueOf also accepts forms such as "1e3". Null or non-numeric input throws,
            // the exception is caught, and the default is returned.
            return Double.valueOf(str);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * double转string
     */

    public static String doubleTrans(double number) {
        // 3.0 gives "3" and 3.5 gives "3.5". For 1e20, Math.round clamps to Long.MAX_VALUE, so the
        // difference is not zero and the result is "1.0E20". NaN also falls through, giving "NaN".
        if (Math.round(number) - number == 0) {
            return String.valueOf((long) number);
        }
        return String.valueOf(number);
    }

    /**
     * Double 转换成字符串
     * 例如1.0 则转成"1"
     */
    public static String double2Str(Double amount) {
        String amt = "";
        if (amount == null) {
            amt = "";
        } else {
            // The format follows the default locale, so the decimal separator can be a comma. Its
            // default of at most three fraction digits turns 1.23456 into "1.235".
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            amt = nf.format(amount.doubleValue());
        }
        return amt;
    }

    /**
     * 去除字符串中末尾的0 如：12.00 => 12
     */
    public static String clearZero(String input) {

        // "12.00" gives "12". toPlainString keeps "100" from printing as "1E+2". Non-numeric input
        // throws NumberFormatException, and null throws as well.
        BigDecimal bd = new BigDecimal(input);
        return bd.stripTrailingZeros().toPlainString();
    }

    /**
     * 截取空格前的字符串
     *
     * @param str 目标字符串
     */
    public static String subString(String str) {
        // "a b c" gives "a"; a string with no space is returned unchanged. Null input throws.
        if (str.indexOf(" ") != -1) {
            return str.substring(0, str.indexOf(" "));
        }
        return str;
    }

    /**
     * 保留两位小数
     */

    public static String doubleFormat(Double number, int i) {
        // Always prints two decimals using the default locale, so 3 gives "3.00". A null number
        // prints as "null".
        return String.format("%.2f", number);
    }

    public static String doubleFormat(String number, int i) {
        return doubleFormat(toDouble(number), i);
    }
}
