// Stand-in for the NetEase IM SDK (not served by a registry; registry's 3.2.0 lacks the members the code calls): url checks (obfuscated name) of the project's downloader c.
package com.netease.nimlib.m.a.a;

import java.net.MalformedURLException;
import java.net.URL;

public class f {

    /** Whether the url has expired: urls here do not expire. */
    public static boolean c(String url) {
        return false;
    }

    /** The url to request; throws when it is not a valid url. */
    public static String d(String url) throws MalformedURLException {
        return new URL(url).toString();
    }
}
