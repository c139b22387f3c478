/*
 * Shows the toolbar title in a child text view with id toolbar_title and keeps it visually
 * centered across the whole toolbar width. setTitle looks up that child once and caches it. It
 * then sets the text and posts a padding adjustment that runs after layout. The title is also kept
 * in a field, which getTitle returns instead of the superclass value.
 */
package com.dorvorix.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dorvorix.app.im.R;

/**
 * 居中显示标题的Toolbar
 */
public class CenterTitleToolbar extends Toolbar {
    private CharSequence mTitleText;
    private TextView centerTitleTextView;

    public CenterTitleToolbar(Context context) {
        super(context);
    }

    public CenterTitleToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterTitleToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The lookup is retried on each call until it succeeds; if the layout has no such child,
        // the title is only stored.
        if (centerTitleTextView == null) {
            centerTitleTextView = findViewById(R.id.toolbar_title);
        }
        if (centerTitleTextView != null) {
            // Posted so that it runs after a layout pass, when getLeft/getRight hold real
            // positions that include the new text. Example: toolbar right 1000, text 150..900
            // gives a right gap of 100 and offsetPad 150-100=50. The right padding then becomes
            // 50, so both sides measure 150.
            centerTitleTextView.post(new Runnable() {
                @Override
                public void run() {
                    // Pad the shorter side so the text ends up centered in the whole toolbar
                    int offsetPad = centerTitleTextView.getLeft() - (CenterTitleToolbar.this.getRight() - centerTitleTextView.getRight());
                    if (offsetPad >= 0) {
                        centerTitleTextView.setPadding(0, 0, offsetPad, 0);
                    } else {
                        // A negative offset means the right gap is larger, so the same amount is
                        // padded on the left instead.
                        centerTitleTextView.setPadding(-offsetPad, 0, 0, 0);
                    }
                }
            });
            centerTitleTextView.setText(title);
        }
        mTitleText = title;
    }

    @Override
    public CharSequence getTitle() {
        return mTitleText;
    }
}
