// Replacement for the NetEase IM UI kit (not served by a registry): dp to pixels.
package com.netease.nim.uikit.common.util;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
