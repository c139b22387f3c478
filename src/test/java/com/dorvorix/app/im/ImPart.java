/*
 * Runs the IM module the way the launcher starts it and prints what shows instead of asserting. It
 * takes JSON_DATA from the im.json system property, with an order-id default, and opens
 * QuestionListActivity with it. After letting answers arrive, it prints the shown texts; if the
 * chooser started the chat by itself, that chat is opened and printed too.
 */
package com.dorvorix.app.im;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvorix.app.im.question.QuestionListActivity;
import com.dorvorix.app.im.session.activity.BtrP2PMessageActivity;

import org.junit.Test;

import java.util.LinkedHashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's IM part (AppStart): the backend replacement started, logged in, the question
 * chooser opened with the JSON_DATA of the command line (system property im.json); prints what the
 * screen shows, and the chat's screen when the chooser routes by itself.
 */
public class ImPart extends ImTestBase {

    @Test
    public void start() throws InterruptedException {
        String json = System.getProperty("im.json", "{\"orderId\":\"1001\"}");
        System.out.println("IM: backend replacement at " + BTR_IM.HOST + ", logged in as " + BTR_IM.getLoginInfo().getAccount()
                + " (system account " + BTR_IMService.systemAccount + ")");
        System.out.println("IM: QuestionListActivity with JSON_DATA " + json);
        QuestionListActivity list = open(QuestionListActivity.class, new Intent().putExtra(QuestionListActivity.JSON_DATA, json));
        settle();
        print(list);
        // getNextStartedActivity also takes the Intent off the queue; the class check keeps any
        // other start from being opened as a chat.
        Intent next = shadowOf(list).getNextStartedActivity();
        if (next != null && BtrP2PMessageActivity.class.getName().equals(next.getComponent().getClassName())) {
            System.out.println("IM: the chooser routed by itself and opened the chat:");
            BtrP2PMessageActivity chat = open(BtrP2PMessageActivity.class, next);
            settle();
            print(chat);
        }
    }

    /** Lets the answers and deliveries of about two seconds arrive. */
    private static void settle() throws InterruptedException {
        // One hundred rounds move the looper clock 100 × 16 = 1600 ms, and the 20 ms sleeps give
        // replies on other threads two seconds of real time to post.
        for (int i = 0; i < 100; i++) {
            later(16);
            Thread.sleep(20);
        }
    }

    private static void print(Activity screen) {
        // LinkedHashSet keeps screen order and drops repeats, so a text shown twice prints once.
        Set<String> lines = new LinkedHashSet<>();
        collect(screen.getWindow().getDecorView(), lines);
        System.out.println("  [" + screen.getClass().getSimpleName() + "] " + screen.getTitle());
        for (String line : lines) System.out.println("    " + line);
    }

    private static void collect(View view, Set<String> lines) {
        // Hidden views are skipped together with their whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces, so each text prints on a single line.
            lines.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), lines);
        }
    }
}
