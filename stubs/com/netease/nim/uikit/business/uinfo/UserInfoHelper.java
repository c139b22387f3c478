// Replacement for the NetEase IM UI kit (not served by a registry): display names (no user info service: the account).
package com.netease.nim.uikit.business.uinfo;

public class UserInfoHelper {
    public static String getUserName(String account) {
        return account;
    }
}
