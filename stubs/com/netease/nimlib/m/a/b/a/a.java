// Stand-in for the NetEase IM SDK (not served by a registry; registry's 3.2.0 lacks the members the code calls): the download host switch (obfuscated name) the project's downloader c resets after a failure on a
// rewritten host; there is one host here, so it only logs.
package com.netease.nimlib.m.a.b.a;

import com.netease.nimlib.k.b_2;

public class a {
    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public void c() {
        b_2.n("download host reset");
    }
}
