/*
 * Wraps android.util.Log behind a static debug switch. While debug logging is on, each error, warn
 * and info call writes to Logcat and then passes the tag and message to every registered listener;
 * otherwise nothing is written or forwarded. Listeners sit in a static HashSet, so registering the
 * same instance twice keeps one entry, and the order in which listeners are called is unspecified.
 */
package com.norlanex.link.common;

import android.util.Log;

import com.norlanex.link.LogListeners;

import java.util.HashSet;

public class AimingLinkLogger {
    private static final HashSet<LogListeners.LogListener> logListeners = new HashSet<>();

    /**
     * Starts off, so nothing is logged until setDebugEnabled(true) is called.
     */
    private static boolean debugEnabled = false;

    private static StackTraceElement getCallerElement() {
        // Frame 0 is this method, 1 is logMethodName, and 2 is the method that called
        // logMethodName, which is the one whose name gets logged.
        return new Throwable().getStackTrace()[2];
    }

    private static void notifyListeners(String tag, String message) {
        for (LogListeners.LogListener listener : logListeners) {
            listener.onLog(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (debugEnabled) {
            Log.e(tag, message);
            notifyListeners(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable e) {
        if (debugEnabled) {
            // Listeners get only the tag and message; the throwable goes to Logcat alone.
            Log.e(tag, message, e);
            notifyListeners(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, message);
            notifyListeners(tag, message);
        }
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * 現在のメソッド名とクラス名をログ出力する
     */
    public static void logMethodName() {
        StackTraceElement caller = getCallerElement();
        // Example output: "===> com.foo.Bar::doWork", logged at info and so only when debug
        // logging is on.
        info("LinkLib", "===> " + caller.getClassName() + "::" + caller.getMethodName());
    }

    public static void registerLogListener(LogListeners.LogListener listener) {
        logListeners.add(listener);
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        AimingLinkLogger.debugEnabled = debugEnabled;
    }

    public static void unregisterLogListener(LogListeners.LogListener listener) {
        logListeners.remove(listener);
    }


    public static void warn(String tag, String message) {
        if (debugEnabled) {
            Log.w(tag, message);
            notifyListeners(tag, message);
        }
    }
}
