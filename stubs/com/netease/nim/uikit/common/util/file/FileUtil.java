// Replacement for the NetEase IM UI kit (not served by a registry): file size text.
package com.netease.nim.uikit.common.util.file;

import java.util.Locale;

public class FileUtil {
    /** "512 B", "1.50 KB", "2.00 MB", "1.00 GB". */
    public static String formatFileSize(long size) {
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB"};
        double v = size / 1024.0;
        int i = 0;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f %s", v, units[i]);
    }
}
