/*
 * Toolbar options that copy the navigation icon and flag from NimToolBarOptions defaults and add a
 * background color id.
 */
package com.dorvorix.app.im.ui;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;

public class ToolBarStyle extends ToolBarOptions {
    public int backgroundColorId =-1;

    public ToolBarStyle(){
        navigateId = NimToolBarOptions.NAVIGATE_ID;
        isNeedNavigate = NimToolBarOptions.IS_NEED_NAVIGATE;
    }
}
