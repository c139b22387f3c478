/*
 * Checks under Robolectric, so the Android span classes really run, that
 * DraftMessageHelper.getString puts "[草稿] " before the text and that replaceDraftForeground
 * colours a tag at the very start red, while a tag elsewhere and empty text get no span.
 */
package com.netease.nim.uikit;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.netease.nim.uikit.business.recent.DraftMessageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: the draft label. */
@RunWith(RobolectricTestRunner.class)
public class DraftMessageHelperTest {

    /**
     * Collects every foreground colour span over the whole text, so a length of zero proves
     * nothing was coloured anywhere.
     */
    private static ForegroundColorSpan[] spans(SpannableString s) {
        return s.getSpans(0, s.length(), ForegroundColorSpan.class);
    }

    @Test
    public void prefixesDraftAndColoursLeadingTagRed() {
        String text = DraftMessageHelper.getString("你好");
        assertEquals("[草稿] 你好", text);
        SpannableString s = new SpannableString(text);
        DraftMessageHelper.replaceDraftForeground(text, s);
        ForegroundColorSpan[] spans = spans(s);
        assertEquals(1, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals(0, s.getSpanStart(spans[0]));
        // The four characters '[', 草, 稿 and ']' occupy indices 0 to 3, so the span ends at 4 and
        // the following space stays uncoloured.
        assertEquals(4, s.getSpanEnd(spans[0]));
    }

    @Test
    public void leavesTagElsewhereAndEmptyTextPlain() {
        // Here the tag starts at index 2, after "见 ", so it is not leading and must stay plain.
        String text = "见 [草稿] 内";
        SpannableString s = new SpannableString(text);
        DraftMessageHelper.replaceDraftForeground(text, s);
        assertEquals(0, spans(s).length);
        SpannableString empty = new SpannableString("");
        DraftMessageHelper.replaceDraftForeground("", empty);
        assertEquals(0, spans(empty).length);
    }
}
