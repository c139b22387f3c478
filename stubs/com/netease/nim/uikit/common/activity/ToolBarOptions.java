// Replacement for the NetEase IM UI kit (not served by a registry): toolbar title and navigation.
package com.netease.nim.uikit.common.activity;

import java.io.Serializable;

public class ToolBarOptions implements Serializable {
    /** Title resource, used when titleString is empty. */
    public int titleId = 0;
    public String titleString;
    /** Navigation icon, shown when isNeedNavigate. */
    public int navigateId = 0;
    public boolean isNeedNavigate = false;
}
