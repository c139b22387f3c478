// Stand-in for the NetEase IM SDK (not served by a registry; registry's 3.2.0 lacks the members the code calls): url rewrite (obfuscated name) of the project's downloader c: one host here, so unchanged.
package com.netease.nimlib.m.a.c;

public class d {

    public static String a(String url) {
        return url;
    }
}
