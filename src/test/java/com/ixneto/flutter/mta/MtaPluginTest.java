/*
 * Checks the mta channel: register with an appkey starts StatService with that key, trackEvent
 * records the event, an unknown method is not implemented, and register without an appkey answers
 * the MTA error.
 */
package com.ixneto.flutter.mta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvorix.crm.newapp.DartSide;
import com.tencent.stat.StatService;

import org.junit.Test;

public class MtaPluginTest extends DartSide {
    @Test
    public void registerStartsTheStatServiceAndEventsAreTracked() {
        assertEquals("success true", call("mta", "register", "appkey", "A1B2C3").toString());
        assertEquals("A1B2C3", StatService.getStartedAppKey());
        assertEquals("success true", call("mta", "trackEvent", "event", "open_order").toString());
        assertTrue(StatService.getTrackedEvents().contains("open_order"));
        // The plugin does not handle logout, so the answer is notImplemented.
        assertEquals("notImplemented", call("mta", "logout").toString());
    }

    @Test
    public void registerWithoutAppkeyAnswersAnError() {
        assertEquals("error MTA MTA初始化失败", call("mta", "register").toString());
    }
}
