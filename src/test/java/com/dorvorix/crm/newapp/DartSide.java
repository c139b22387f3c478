package com.dorvorix.crm.newapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host starts MainActivity under Robolectric (GeneratedPluginRegistrant registers the
 * plugins); the Dart side's part is played through the Flutter stand-in: calls on channels with
 * their answers, and the platform's calls to Dart kept in toDart.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DartSide {
    protected MainActivity activity;
    protected final List<MethodCall> toDart = new ArrayList<>();
    protected final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;

    @Before
    public void startApp() throws Exception {
        // FileProvider keeps its roots in a static cache, but each test has new data dirs.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getFlutterView().setDartListener((channel, call) -> toDart.add(call));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** A Dart call on a channel; its answer, or "none" while it is pending. */
    protected Answer call(String channel, String method, Object... keysAndValues) {
        Answer answer = new Answer();
        activity.getFlutterView().invokeMethod(channel, method, args(keysAndValues), answer);
        return answer;
    }

    protected static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }

    /** Serves body for every path on 127.0.0.1; answers the URL of path. */
    protected String serve(String path, byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Lets worker threads finish: idles the main looper until done (30 s at most). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    public static class Answer implements MethodChannel.Result {
        private String text = "none";

        @Override
        public void success(Object result) {
            text = "success " + result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            text = "error " + errorCode + " " + errorMessage;
        }

        @Override
        public void notImplemented() {
            text = "notImplemented";
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
