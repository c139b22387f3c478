/*
 * A bottom sheet built entirely in code. The constructor prepares an untitled window pinned to the
 * bottom at full width, setList fills it with one row per choice plus the cancel row, and
 * setOnSelectListener sets who hears the taps. Both setters return the dialog so they can be
 * chained before show(); until setList runs, the sheet has no rows.
 */
package com.ixneto.flutter.webview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen: the listed choices, then "取消". A tap on a choice answers
 * its position, "取消" answers CANCEL (the listener's cancel path); back or a tap outside cancels
 * the dialog (its OnCancelListener).
 */
public class ActionSheetDialog extends Dialog {
    /**
     * The listener receives 0 for taking a photo and 1 for choosing from the album.
     */
    public static final String[] PIC_MENU = {"拍照", "从相册选择"};
    /**
     * A list position starts at 0, so -1 can never clash with a real choice.
     */
    public static final int CANCEL = -1;

    private final LinearLayout layout;
    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void onSelected(int position);
    }

    public ActionSheetDialog(Activity activity) {
        super(activity);
        // Android only accepts a window feature request before content is set, so this must come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        setContentView(layout);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public ActionSheetDialog setList(String[] items) {
        // Clearing first means a second setList replaces the rows instead of appending to them,
        // and the cancel row goes back at the end every time.
        layout.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            addItem(items[i], i);
        }
        addItem("取消", CANCEL);
        return this;
    }

    public ActionSheetDialog setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        return this;
    }

    private void addItem(String text, final int position) {
        TextView item = new TextView(getContext());
        // 15dp turned into pixels by screen density; at density 3.0 that is 45 px above and below
        // the text.
        int padding = (int) (15 * getContext().getResources().getDisplayMetrics().density);
        item.setPadding(0, padding, 0, padding);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(16);
        item.setTextColor(position == CANCEL ? Color.GRAY : Color.BLACK);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the listener runs, so the listener can open
                // another dialog without this one in the way.
                dismiss();
                // Without a listener, a tap only closes the sheet.
                if (onSelectListener != null) {
                    onSelectListener.onSelected(position);
                }
            }
        });
        layout.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
