package net.mileren.chaino;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import logging.LoggerProvider;
import logging.util.AppLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Test
    public void messagesReachAndroidLog() {
        // AppLog writes at debug level under the tag "AppLog".
        AppLog.log("token refreshed");
        // The provider writes at info level under the caller's own tag.
        LoggerProvider.getInstance().info("Gestures", "Velocity tracker is null");

        List<ShadowLog.LogItem> appLog = ShadowLog.getLogsForTag("AppLog");
        // Exactly one entry each, so every message is logged once, not twice.
        assertEquals(1, appLog.size());
        assertEquals(Log.DEBUG, appLog.get(0).type);
        assertEquals("token refreshed", appLog.get(0).msg);

        List<ShadowLog.LogItem> info = ShadowLog.getLogsForTag("Gestures");
        assertEquals(1, info.size());
        assertEquals(Log.INFO, info.get(0).type);
        assertEquals("Velocity tracker is null", info.get(0).msg);
    }
}
