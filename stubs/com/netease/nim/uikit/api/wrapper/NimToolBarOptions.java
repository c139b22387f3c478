// Replacement for the NetEase IM UI kit (not served by a registry): default toolbar options.
package com.netease.nim.uikit.api.wrapper;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.activity.ToolBarOptions;

public class NimToolBarOptions extends ToolBarOptions {
    public static int NAVIGATE_ID = R.drawable.nim_actionbar_back;
    public static boolean IS_NEED_NAVIGATE = true;
}
