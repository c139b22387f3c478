// Replacement for the NetEase IM UI kit (not served by a registry): message text into a TextView (no emoji set).
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class MoonUtil {
    public static void identifyFaceExpression(Context context, View textView, String value, int align) {
        if (textView instanceof TextView) ((TextView) textView).setText(value);
    }

    /** Like identifyFaceExpression; &lt;a href&gt; tags become links. */
    public static void identifyFaceExpressionAndATags(Context context, View textView, String value, int align) {
        if (!(textView instanceof TextView)) return;
        boolean tags = value != null && value.contains("<a ");
        ((TextView) textView).setText(tags ? Html.fromHtml(value) : value);
    }
}
