// Stand-in for Tencent MTA analytics (not served by any registry): keeps what it is told, the
// started app key and the tracked events, instead of reporting them to a server.
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class StatService {
    private static String appKey;
    private static final List<String> events = new ArrayList<>();

    public static boolean startStatService(Context context, String appKey, String requiredSdkVersion) {
        StatService.appKey = appKey;
        return true;
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        events.add(properties.isEmpty() ? eventId : eventId + " " + properties);
    }

    /** The app key of the started service, or null. */
    public static String getStartedAppKey() {
        return appKey;
    }

    public static List<String> getTrackedEvents() {
        return events;
    }
}
