// Stand-in for Tencent MTA analytics (not served by any registry): keeps its settings.
package com.tencent.stat;

public class StatConfig {
    private static boolean debugEnable;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }
}
