/*
 * Drives MsgService.downloadAttachment against a local HTTP server and checks the file, status,
 * path and progress it leaves behind. setUp starts the server on a free port; each request to /f
 * records its Range header in ranges and is answered by whatever reply the test set beforehand,
 * which also gets the running request count. start begins the download and hooks a callback that
 * stores the outcome in result, and await polls for it while running the main looper. The tests
 * cover a whole download, resuming from a partial file, restarting on a plain 200, a 416 that
 * deletes the file, retries after server errors and an abort mid-transfer.
 */
package com.netease.nimlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.p.c;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 17: the resumable downloader c, run through MsgService.downloadAttachment. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAttachmentTest {
    /**
     * request is the 1-based count of requests so far, since ranges.size() is read just after this
     * request was added, so a reply can act differently per attempt.
     */
    interface Reply {
        void send(HttpExchange ex, int request) throws Exception;
    }

    /**
     * Filled with i % 251 in setUp, so any offset shift that is not a multiple of 251 changes the
     * bytes compared.
     */
    private final byte[] body = new byte[10000];
    /**
     * Synchronized because the server thread adds entries while the test thread reads them.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private final List<long[]> progress = new ArrayList<>();
    /**
     * Volatile because the test thread sets it and the server's handler thread reads it.
     */
    private volatile Reply reply;
    private HttpServer server;
    private FileAttachment attachment;
    private c msg;
    private File saved;
    /**
     * onException stores 1; null means no answer yet, which is what await polls on.
     */
    private Integer result; // 0 = onSuccess, else the onFailed code

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i % 251);
        }
        NimRemote.reset();
        NIMClient.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f", ex -> {
            // getFirst gives null when the header is absent, so requests without a Range show up
            // as null entries.
            ranges.add(ex.getRequestHeaders().getFirst("Range"));
            // Exceptions from a reply are swallowed and the exchange is always closed, so a failed
            // or blocked reply still ends the connection.
            try {
                reply.send(ex, ranges.size());
            } catch (Exception ignored) {
            } finally {
                ex.close();
            }
        });
        server.start();
        attachment = new FileAttachment();
        attachment.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/f");
        attachment.setSize(body.length);
        attachment.setExtension("bin");
        msg = new c();
        msg.setAttachment(attachment);
        // The save path is fixed before any download so tests can pre-place a partial file there;
        // tearDown deletes it so nothing carries into the next test.
        saved = new File(attachment.getPathForSave());
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(
                p -> progress.add(new long[]{p.getTransferred(), p.getTotal()}), true);
    }

    @After
    public void tearDown() {
        server.stop(0);
        saved.delete();
    }

    /**
     * Sends the status with a length of what remains from from; for example from 4000 sends the
     * last 6000 bytes.
     */
    private void send(HttpExchange ex, int code, int from) throws IOException {
        ex.sendResponseHeaders(code, body.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body, from, body.length - from);
        }
    }

    /**
     * Creates the folder first, since the save path's parent may not exist yet.
     */
    private void onDisk(byte[] bytes) throws IOException {
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), bytes);
    }

    private InvocationFuture<Void> start() {
        InvocationFuture<Void> future = NIMClient.getService(MsgService.class).downloadAttachment(msg, false);
        // The status must already be transferring when downloadAttachment returns, before the
        // worker has answered.
        assertEquals(AttachStatusEnum.transferring, msg.getAttachStatus());
        future.setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                result = 0;
            }

            @Override
            public void onFailed(int code) {
                result = code;
            }

            @Override
            public void onException(Throwable exception) {
                result = 1;
            }
        });
        return future;
    }

    /** Waits for the worker's answer, running the main-thread callbacks. */
    private int await() throws InterruptedException {
        // Polls every 10 ms for up to 30 s, idling the main looper so callbacks posted there run;
        // if time runs out, result is still null and unboxing it on return throws, failing the
        // test.
        for (long end = System.currentTimeMillis() + 30000; result == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    private void assertDownloaded() throws Exception {
        assertEquals(0, await());
        assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        assertEquals(saved.getPath(), attachment.getPath());
        assertEquals(AttachStatusEnum.transferred, msg.getAttachStatus());
        // The last progress event must report all 10000 of 10000 bytes.
        long[] last = progress.get(progress.size() - 1);
        assertEquals(body.length, last[0]);
        assertEquals(body.length, last[1]);
    }

    @Test
    public void downloadsWholeFileWithProgress() throws Exception {
        reply = (ex, n) -> send(ex, 200, 0);
        start();
        assertDownloaded();
        // No file on disk, so the only request carries no Range header.
        assertEquals(Collections.singletonList(null), ranges);
        assertEquals(0, progress.get(0)[0]);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i)[0] > progress.get(i - 1)[0]);
        }
    }

    @Test
    public void resumesFromBytesOnDisk() throws Exception {
        // 4000 correct bytes on disk make the client ask for bytes=4000-, and the 206 reply sends
        // the remaining 6000, so progress starts at 4000.
        onDisk(Arrays.copyOf(body, 4000));
        reply = (ex, n) -> send(ex, 206, 4000);
        start();
        assertDownloaded();
        assertEquals(Collections.singletonList("bytes=4000-"), ranges);
        assertEquals(4000, progress.get(0)[0]);
    }

    @Test
    public void restartsAtZeroOn200() throws Exception {
        byte[] junk = new byte[4000];
        Arrays.fill(junk, (byte) 0x7f);
        onDisk(junk);
        reply = (ex, n) -> send(ex, 200, 0);
        start();
        assertDownloaded();
        assertEquals(Collections.singletonList("bytes=4000-"), ranges);
        assertEquals(0, progress.get(0)[0]);
    }

    @Test
    public void rangeNotSatisfiableDeletesFileAndFails() throws Exception {
        onDisk(Arrays.copyOf(body, 4000));
        // A length of -1 sends the headers with no body.
        reply = (ex, n) -> ex.sendResponseHeaders(416, -1);
        start();
        assertEquals(NimCore.CODE_FAILED, await());
        assertFalse(saved.exists());
        // After the 416 the file is gone, so the two retries ask without a Range, and all three
        // attempts fail.
        assertEquals(Arrays.asList("bytes=4000-", null, null), ranges); // three attempts
        assertEquals(AttachStatusEnum.fail, msg.getAttachStatus());
        assertNull(attachment.getPath());
    }

    @Test
    public void retriesAfterFailures() throws Exception {
        reply = (ex, n) -> {
            // Requests 1 and 2 get 500 and request 3 gets the whole file, so exactly three
            // requests are expected.
            if (n < 3) {
                ex.sendResponseHeaders(500, -1);
            } else {
                send(ex, 200, 0);
            }
        };
        start();
        assertDownloaded();
        assertEquals(3, ranges.size());
    }

    @Test
    public void stopsPartWay() throws Exception {
        CountDownLatch sent = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Sends the headers and the first 4096 bytes, then blocks until the test has aborted, so
        // the abort lands mid-transfer.
        reply = (ex, n) -> {
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body, 0, 4096);
            out.flush();
            sent.countDown();
            release.await(30, TimeUnit.SECONDS);
            out.write(body, 4096, body.length - 4096);
            out.close();
        };
        InvocationFuture<Void> future = start();
        assertTrue(sent.await(30, TimeUnit.SECONDS));
        assertTrue(((AbortableFuture<Void>) future).abort());
        release.countDown();
        // Sending the rest after release must not complete the download: the result is the abort
        // code, the file stays short and no retry is made.
        assertEquals(NimCore.CODE_ABORTED, await());
        assertTrue(saved.length() < body.length);
        assertEquals(1, ranges.size());
        assertEquals(AttachStatusEnum.fail, msg.getAttachStatus());
        assertNull(attachment.getPath());
    }
}
