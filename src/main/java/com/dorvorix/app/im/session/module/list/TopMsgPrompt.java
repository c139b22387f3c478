/*
 * Builds a one-row banner in code: a message text that takes the free width, and an optional
 * clickable link on the right, hidden at first. The setters return this and change the views
 * directly, so they belong on the main thread. show and hide go through the given Handler, and
 * show attaches the banner to the view tree only the first time.
 */
package com.dorvorix.app.im.session.module.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 消息列表顶部的浮窗：排队提示(type 3，带"取消排队")或服务端消息(type 4)
 */
public class TopMsgPrompt {
    private final View rootView;
    private final Handler handler;
    private final LinearLayout layout;
    private final TextView messageView;
    private final TextView actionView;

    public TopMsgPrompt(Context context, View rootView, Handler handler) {
        this.rootView = rootView;
        this.handler = handler;
        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // These padding values are pixels, not dp.
        layout.setPadding(24, 16, 24, 16);
        layout.setVisibility(View.GONE);
        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#212121"));
        // Width 0 with weight 1 lets the message fill whatever space the link leaves.
        layout.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        actionView = new TextView(context);
        actionView.setTextColor(Color.parseColor("#1976D2"));
        actionView.setPadding(16, 0, 0, 0);
        layout.addView(actionView);
    }

    public TopMsgPrompt setType(int type) {
        // Type 3 gets the light blue background; every other type, not just 4, gets the orange
        // one.
        layout.setBackgroundColor(Color.parseColor(type == 3 ? "#E3F2FD" : "#FFF3E0"));
        return this;
    }

    /**
     * Also drops a link appended before.
     */
    public TopMsgPrompt setMessage(String message) {
        messageView.setText(message);
        actionView.setVisibility(View.GONE);
        return this;
    }

    /**
     * Appending again replaces the previous link text and listener.
     */
    public TopMsgPrompt appendMessage(String text, View.OnClickListener listener) {
        actionView.setText(text);
        actionView.setOnClickListener(listener);
        actionView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Floats over the top of the message list: in the list's FrameLayout container when it has
     * one, else at the top of the list's own layout.
     */
    public void show() {
        handler.post(() -> {
            // Attached only once; later calls just change visibility.
            if (layout.getParent() == null) {
                // In a FrameLayout parent the banner overlays the list's top through Gravity.TOP;
                // in a ViewGroup root it is inserted at index 0 and pushes the content down. If
                // rootView is neither, the banner is never attached and show has no visible
                // effect.
                if (rootView.getParent() instanceof FrameLayout) {
                    ((FrameLayout) rootView.getParent()).addView(layout, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                } else if (rootView instanceof ViewGroup) {
                    ((ViewGroup) rootView).addView(layout, 0, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            layout.setVisibility(View.VISIBLE);
        });
    }

    public void hide() {
        // Only the visibility changes; the banner stays attached for the next show.
        handler.post(() -> layout.setVisibility(View.GONE));
    }
}
