package com.netease.nimlib.m.a.a;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.nimlib.k.b_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Date;

/**
 * Each instance owns its stop flag. Create one per download through a() and call b() on that same
 * instance to stop it.
 */
public class c {
    // set by b() to stop a running download
    private volatile boolean stopped;

    public static class a {

        private String fileName;
        private b type;
        private String url;
        private String path;
        private com.netease.nimlib.m.a.a.a listener;
        private long size;


        private a(String url, String fileName, String path, com.netease.nimlib.m.a.a.a listener, long size, b type) {
            this.url = url;
            this.path = path;
            this.listener = listener;
            this.size = size;
            this.type = type;
            this.fileName = fileName;
        }

        public static class a_2 {
            private String fileName;
            private com.netease.nimlib.m.a.a.a listener = null;
            /**
             * -1 means no expected size, which disables the oversized-file check.
             */
            private long size = -1;
            private b type = b.UNKNOWN;
            private String url;
            private String path;

            public a_2(String url, String path) {
                this.url = url;
                this.path = path;
            }

            public a a() {
                return new a(this.url, this.fileName, this.path, this.listener, this.size, this.type);
            }

            public a_2 a(com.netease.nimlib.m.a.a.a listener) {
                this.listener = listener;
                return this;
            }

            public a_2 a(long size) {
                this.size = size;
                return this;
            }

            public a_2 a(String fileName) {
                this.fileName = fileName;
                return this;
            }
        }

        public enum b {
            UNKNOWN,
            IMAGE,
            AUDIO,
            VIDEO;
        }
    }

    private c() {
    }

    public static final c a() {
        return new c();
    }

    public final void b() {
        this.stopped = true;
    }

    public final boolean a(a request) {
        return a(request.url, request.fileName, request.path, request.listener, request.size, request.type);
    }

    private final boolean a(String fileURL, String fileName, String filePath, com.netease.nimlib.m.a.a.a listener, long expectSize, a.b type) {
        String callbackName;
        // An empty URL or path fails at once, without retrying.
        if (TextUtils.isEmpty(fileURL) || TextUtils.isEmpty(filePath)) {
            if (listener != null) {
                listener.a(fileURL, "url or file path is empty");
            }
            return false;
        }
        String requestURL = com.netease.nimlib.m.a.c.d.a(fileURL);
        // This is true when the rewrite changed the URL. Only then does a final failure that is
        // not reported as expired call c().
        boolean isOriginHost = !requestURL.equals(fileURL);
        // Listener callbacks identify the download by fileName, or by the original URL when it is
        // empty.
        if (TextUtils.isEmpty(fileName)) {
            callbackName = fileURL;
        } else {
            callbackName = fileName;
        }
        if (this.b(requestURL, callbackName, filePath, listener, expectSize, type)) {
            return true;
        }
        if (listener != null) {
            // The expiry check uses the original URL, not the rewritten one.
            if (f.c(fileURL)) {
                listener.b(callbackName, "file is expire");
            } else {
                listener.a(callbackName, "");
                if (isOriginHost) {
                    com.netease.nimlib.m.a.b.a.a.a().c();
                }
            }
        }
        return false;
    }

    private boolean b(String urlString, String fileName, String fileSavePath, com.netease.nimlib.m.a.a.a listener, long expectSize, a.b type) {
        // There are three attempts with a 5 s sleep after each failure, the last one included. A
        // full failure therefore blocks the calling thread for at least 15 s.
        for (int i = 0; i < 3; i++) {
            if (a(fileName, urlString, fileSavePath, listener, expectSize)) {
                return true;
            }
            SystemClock.sleep(5000);
            b_2.m("HTTPDownload USUAL RETRY " + i);
        }
        return false;
    }

    private boolean a(String fileName, String fileURL, String filePath, com.netease.nimlib.m.a.a.a listener, long expectSize) {
        String legalURL = fileURL;
        b_2.n("HTTPDownload GET  URL " + fileURL);
        long start = c();
        b_2.n("HTTPDownload STAT START " + start);
        if (listener != null) {
            listener.a(fileName);
        }
        InputStream inputStream = null;
        RandomAccessFile output = null;
        try {
            legalURL = f.d(fileURL);
            HttpURLConnection conn = com.netease.nimlib.m.a.c.b.a(legalURL, "GET");
            com.netease.nimlib.m.a.c.b.a(conn, "NIM-Android-RES-DOWN-V7.8.1", 30000, 30000, null);
            long offset = 0;
            long totalLength = 0;
            File pathFile = new File(filePath);
            if (pathFile.exists()) {
                offset = pathFile.length();
                // A local file already at or past the expected size is deleted and this attempt
                // fails, so the next retry starts from zero. With the builder default of -1 this
                // check never runs.
                if (expectSize > 0 && offset >= expectSize) {
                    b_2.m("HTTPDownload FAILED MISMATCH OFFSET " + offset + " SIZE " + expectSize);
                    pathFile.delete();
                    long end = c();
                    b_2.n("HTTPDownload STAT END " + end);
                    b_2.n("HTTPDownload STAT COST " + (end - start));
                    com.netease.nimlib.m.a.c.b.b(null);
                    return false;
                }
                // The download resumes from the bytes already on disk: 1000 bytes gives
                // "bytes=1000-".
                conn.setRequestProperty("Range", String.format("bytes=%d-", offset));
                b_2.m("HTTPDownload RANGE OFFSET " + offset);
            } else if (com.netease.nimlib.m.a.c.a.a(filePath) == null) {
                b_2.m("HTTPDownload FAILED CREATE PATH " + filePath);
                long end = c();
                b_2.n("HTTPDownload STAT END " + end);
                b_2.n("HTTPDownload STAT COST " + (end - start));
                com.netease.nimlib.m.a.c.b.b(null);
                return false;
            }
            int code = conn.getResponseCode();
            inputStream = code < 400 ? conn.getInputStream() : null; // getInputStream throws on 4xx/5xx
            if (code == 200 || code == 206) {
                // A 200 means the server sent the whole body despite any Range header, so writing
                // restarts at position 0.
                if (code == 200) {
                    offset = 0;
                }
                if (listener != null) {
                    listener.a(fileName, offset);
                }
                // stays 0 when the header is missing or invalid
                try {
                    // For a 206 response, Content-Length counts only the remaining bytes. With
                    // 1000 bytes on disk and 4000 sent, the total is 5000.
                    totalLength = Long.parseLong(conn.getHeaderField("Content-Length")) + offset;
                } catch (Exception e) {
                }
                if (listener != null) {
                    listener.b(fileName, totalLength);
                }
                byte[] buf = new byte[4096];
                // "rws" syncs content and metadata to storage on every write.
                output = new RandomAccessFile(filePath, "rws");
                while (true) {
                    int readSize = inputStream.read(buf, 0, buf.length);
                    if (readSize <= 0) {
                        break;
                    }
                    output.seek(offset);
                    output.write(buf, 0, readSize);
                    // The stop flag is checked only after a 4096-byte chunk has been written.
                    // Returning true keeps the retry loop from starting again and skips the
                    // completion callback.
                    if (!this.stopped) {
                        offset += readSize;
                        if (listener != null) {
                            listener.a(fileName, offset);
                        }
                    } else {
                        output.close();
                        long end = c();
                        b_2.n("HTTPDownload STAT END " + end);
                        b_2.n("HTTPDownload STAT COST " + (end - start));
                        com.netease.nimlib.m.a.c.b.b(inputStream);
                        return true;
                    }
                }
                output.close();
                if (listener != null) {
                    listener.b(fileName);
                }
                long end = c();
                b_2.n("HTTPDownload STAT END " + end);
                b_2.n("HTTPDownload STAT COST " + (end - start));
                com.netease.nimlib.m.a.c.b.b(inputStream);
                return true;
            } else if (code == 416) {
                b_2.m("HTTPDownload FAILED REASON REQUESTED_RANGE_NOT_SATISFIABLE:" + com.netease.nimlib.m.a.c.b.a(conn.getErrorStream()));
                com.netease.nimlib.m.a.c.a.b(filePath);
                long end = c();
                b_2.n("HTTPDownload STAT END " + end);
                b_2.n("HTTPDownload STAT COST " + (end - start));
                com.netease.nimlib.m.a.c.b.b(inputStream);
                return false;
            } else {
                b_2.m("HTTPDownload FAILED REASON: " + com.netease.nimlib.m.a.c.b.a(conn.getErrorStream()));
                long end = c();
                b_2.n("HTTPDownload STAT END " + end);
                b_2.n("HTTPDownload STAT COST " + (end - start));
                com.netease.nimlib.m.a.c.b.b(inputStream);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            b_2.m("HTTPDownload FAILED URL " + legalURL + " EX " + e.getMessage());
            long end = c();
            b_2.n("HTTPDownload STAT END " + end);
            b_2.n("HTTPDownload STAT COST " + (end - start));
            com.netease.nimlib.m.a.c.b.b(inputStream);
            if (output != null) {
                try {
                    output.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                    b_2.m("HTTPDownload FAILED CLOSE EX " + closeError.toString());
                }
            }
            return false;
        } catch (Throwable th) {
            long end = c();
            b_2.n("HTTPDownload STAT END " + end);
            b_2.n("HTTPDownload STAT COST " + (end - start));
            com.netease.nimlib.m.a.c.b.b(inputStream);
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    b_2.m("HTTPDownload FAILED CLOSE EX " + e.toString());
                }
            }
            throw th;
        }
    }

    private static final long c() {
        return new Date().getTime();
    }
}
