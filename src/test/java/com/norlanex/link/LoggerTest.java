/*
 * Checks three things about AimingLinkLogger: it writes nothing to Logcat or to listeners while
 * debug is off, it reaches both once debug is on, and it stops reaching a listener after that
 * listener is unregistered.
 */
package com.norlanex.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlanex.link.common.AimingLinkLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private final List<String> lines = new ArrayList<>();
    private final LogListeners.LogListener listener = (tag, message) -> lines.add(tag + " " + message);

    /**
     * The logger's listener set and debug flag are changed through static calls, so they are reset
     * after each test to keep them from carrying into other tests.
     */
    @After
    public void tearDown() {
        AimingLinkLogger.unregisterLogListener(listener);
        AimingLinkLogger.setDebugEnabled(false);
    }

    @Test
    public void linesReachLogAndListenersOnlyWhileDebugIsOn() {
        AimingLinkLogger.registerLogListener(listener);
        AimingLinkLogger.info("Game", "debug off");
        assertTrue(lines.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Game").isEmpty());

        AimingLinkLogger.setDebugEnabled(true);
        AimingLinkLogger.info("Game", "i");
        AimingLinkLogger.warn("Game", "w");
        AimingLinkLogger.error("Game", "e");
        AimingLinkLogger.error("Game", "e2", new RuntimeException());
        AimingLinkLogger.logMethodName();
        assertEquals(List.of("Game i", "Game w", "Game e", "Game e2",
                "LinkLib ===> com.norlanex.link.LoggerTest::linesReachLogAndListenersOnlyWhileDebugIsOn"), lines);
        // Four, not five: the logMethodName line is tagged LinkLib, so only the four Game lines
        // count here.
        assertEquals(4, ShadowLog.getLogsForTag("Game").size());

        AimingLinkLogger.unregisterLogListener(listener);
        AimingLinkLogger.info("Game", "after unregister");
        // Still five, because the line logged after unregistering did not reach the listener.
        assertEquals(5, lines.size());
    }
}
