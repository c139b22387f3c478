package com.dorvorix.app.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvorix.app.im.question.QuestionListActivity;
import com.dorvorix.app.im.session.activity.BtrP2PMessageActivity;
import com.dorvorix.app.im.session.fragment.BtrMessageFragment;
import com.netease.nimlib.NimRemote;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import imserver.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The IM module as the app starts it: backend replacement on a free loopback port, HOST pointed at
 * it, SDK stand-in fresh, logged in as user_1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public abstract class ImTestBase {
    protected static final String USER = "user_1";
    protected BackendServer server;

    @Before
    public void startIm() {
        NimRemote.reset();
        BTR_IMService.systemAccount = null;
        server = BackendServer.start(0);
        BTR_IM.init(RuntimeEnvironment.getApplication());
        BTR_IM.setHost(server.url());
        BTR_IM.login(USER, "token_1", null);
        await(() -> BTR_IMService.systemAccount != null);
    }

    @After
    public void stopIm() {
        server.stop();
        RxJavaPlugins.setIoSchedulerHandler(null);
    }

    /** A loopback address where nothing listens. */
    protected static String nowhere() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** From now on requests are made as they are called, and their answers come in that order. */
    protected static void inCallOrder() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    /** Runs the main looper a frame at a time (answers and deliveries arrive there) until cond holds, at most 30 s. */
    protected static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            later(16);
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets delayed posts (evaluation, transfer) run. */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the given one started, opened. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) throw new AssertionError("not started: " + type);
        return open(type, intent);
    }

    /** The next activity started for a result (plain starts skipped), waited for. */
    protected static ShadowActivity.IntentForResult request(Activity a) {
        ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
        await(() -> {
            do r[0] = shadowOf(a).getNextStartedActivityForResult(); while (r[0] != null && r[0].requestCode < 0);
            return r[0] != null;
        });
        return r[0];
    }

    /** The shown view whose text contains s, or null. */
    protected static TextView text(View root, String s) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(s)) return (TextView) root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = text(((ViewGroup) root).getChildAt(i), s);
            if (t != null) return t;
        }
        return null;
    }

    /** Clicks the view, or the nearest ancestor with a click listener. */
    protected static void click(View v) {
        while (!v.performClick()) v = (View) v.getParent();
    }

    protected static void longClick(View v) {
        while (!v.performLongClick()) v = (View) v.getParent();
    }

    /** A finger's tap on the view's centre, from the window down: the view that takes the touch there gets it. */
    protected static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger's tap on a RecyclerView's item (item touch listeners see it). */
    protected static void tap(RecyclerView list, int position) {
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    protected static TextView text(Activity a, String s) {
        return text(a.getWindow().getDecorView(), s);
    }

    /** The chat the question chooser opens for this JSON_DATA (after a tap on question, if given). */
    protected static BtrP2PMessageActivity chat(String json, String question) {
        QuestionListActivity list = open(QuestionListActivity.class, new Intent().putExtra(QuestionListActivity.JSON_DATA, json));
        if (question != null) {
            await(() -> text(list, question) != null);
            ((View) text(list, question).getParent()).performClick();
        }
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        return next(list, BtrP2PMessageActivity.class);
    }

    /** The service desk (group 1, agent kf_1001) with order 1001, connected. */
    protected static BtrP2PMessageActivity connectedChat() {
        BtrP2PMessageActivity chat = chat("{\"mode\":\"2\",\"orderId\":\"1001\"}", null);
        await(() -> fragment(chat).isConnectingSession());
        return chat;
    }

    protected static BtrMessageFragment fragment(BtrP2PMessageActivity chat) {
        return (BtrMessageFragment) chat.getSupportFragmentManager().findFragmentById(R.id.message_fragment_container);
    }

    protected static IMMessage lastArchived() {
        List<IMMessage> archive = NimRemote.archive();
        return archive.isEmpty() ? null : archive.get(archive.size() - 1);
    }

    /** A request to the backend as another user (e.g. user_2 taking the only agent of group 2). */
    protected void post(String path, String user, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("accId", user);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) throw new AssertionError(path + ": " + c.getResponseCode());
        c.getInputStream().close();
    }
}
