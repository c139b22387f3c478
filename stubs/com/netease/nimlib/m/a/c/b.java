// Stand-in for the NetEase IM SDK (not served by a registry; registry's 3.2.0 lacks the members the code calls): http helpers (obfuscated name) of the project's downloader c.
package com.netease.nimlib.m.a.c;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class b {

    public static HttpURLConnection a(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        return conn;
    }

    /** Sets the user agent, the timeouts and any extra headers (may be null). */
    public static void a(HttpURLConnection conn, String userAgent, int connectTimeout, int readTimeout, Map<String, String> headers) {
        conn.setRequestProperty("User-Agent", userAgent);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    /** Reads the stream (may be null) as text and closes it. */
    public static String a(InputStream in) {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            b(in);
        }
    }

    /** Closes quietly; null is fine. */
    public static void b(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
