/*
 * Tests CustomMsgPopupWindow on a plain activity whose anchor is 300 by 50 px, placed at 100, 500.
 * Items become rows in the order added, and a click on a row runs its listener and dismisses the
 * menu. Showing places the menu centred over the anchor and 40 dp above its top, and with no items
 * nothing shows. The subclass records the x and y passed to showAtLocation so that placement can
 * be checked.
 */
package com.netease.nim.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.dialog.CustomMsgPopupWindow;
import com.netease.nim.uikit.common.util.DensityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Job 16: the message pop-up menu. */
@RunWith(RobolectricTestRunner.class)
public class CustomMsgPopupWindowTest {
    private Activity activity;
    private View anchor;
    /**
     * The x and y last passed to showAtLocation, filled in by the subclass below.
     */
    private final int[] shownAt = new int[2];
    private CustomMsgPopupWindow popup;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        anchor = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300, 50);
        lp.leftMargin = 100;
        lp.topMargin = 500;
        root.addView(anchor, lp);
        activity.setContentView(root);
        // Idling the main looper lets layout run, so getLocationOnScreen later gives the anchor's
        // placed position.
        ShadowLooper.idleMainLooper();
        popup = new CustomMsgPopupWindow(activity) {
            @Override
            public void showAtLocation(View parent, int gravity, int x, int y) {
                shownAt[0] = x;
                shownAt[1] = y;
                // The call to super keeps the real showing, so isShowing still reflects it.
                super.showAtLocation(parent, gravity, x, y);
            }
        };
    }

    @Test
    public void itemsInOrderEachCallsItsListenerAndCloses() {
        List<String> clicked = new ArrayList<>();
        popup.addItem("复制", () -> clicked.add("复制"));
        popup.addItem("转发", () -> clicked.add("转发"));
        LinearLayout items = popup.getContentView().findViewById(R.id.ll_container);
        assertEquals(2, items.getChildCount());
        assertEquals("复制", ((TextView) items.getChildAt(0).findViewById(R.id.tv_msg_pop_title)).getText().toString());
        assertEquals("转发", ((TextView) items.getChildAt(1).findViewById(R.id.tv_msg_pop_title)).getText().toString());

        popup.showPopupWindow(anchor, Gravity.TOP | Gravity.START, 0, 0);
        assertTrue(popup.isShowing());
        // Clicking the second row runs only its own listener and then dismisses the menu.
        items.getChildAt(1).performClick();
        assertEquals(List.of("转发"), clicked);
        assertFalse(popup.isShowing());

        // The popup can be shown again after a dismiss, and the same row views still work.
        popup.showPopupWindow(anchor, Gravity.TOP | Gravity.START, 0, 0);
        items.getChildAt(0).performClick();
        assertEquals(List.of("转发", "复制"), clicked);
        assertFalse(popup.isShowing());
    }

    @Test
    public void centredOverAWiderAnchorAnd40dpAboveIt() {
        // A null listener is allowed, and clicking the row still dismisses the menu.
        popup.addItem("转发", null);
        popup.showPopupWindow(anchor, Gravity.TOP | Gravity.START, 0, 0);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int width = popup.getContentView().getMeasuredWidth();
        // The menu must be narrower than the anchor for the centring offset to be positive.
        assertTrue(width > 0 && width < 300);
        // Worked example: the anchor is 300 px wide, so a menu 120 px wide is shown at location[0]
        // + 90.
        assertEquals(location[0] + (300 - width) / 2, shownAt[0]);
        // y is the anchor's top minus 40 dp converted to pixels.
        assertEquals(location[1] - DensityUtil.dip2px(activity, 40), shownAt[1]);
        popup.getContentView().findViewById(R.id.tv_msg_pop_title).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void showsNothingWithoutItems() {
        // With no items added, showPopupWindow leaves the popup hidden.
        popup.showPopupWindow(anchor, Gravity.TOP | Gravity.START, 0, 0);
        assertFalse(popup.isShowing());
    }
}
