// Replacement for the NetEase IM UI kit (not served by a registry): MD5 hex digest.
package com.netease.nim.uikit.common.util.string;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {
    /** Lower-case hex MD5 of the UTF-8 bytes; null for null. */
    public static String getStringMD5(String value) {
        if (value == null) return null;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
