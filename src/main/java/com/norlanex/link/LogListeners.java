/*
 * Declares the callback interface through which AimingLinkLogger hands on each forwarded log tag
 * and message.
 */
package com.norlanex.link;

import java.util.concurrent.atomic.AtomicReference;

public class LogListeners {
    public interface LogListener {
        public void onLog(String tag, String message);
    }

    private static final AtomicReference<Object> listenerRef = new AtomicReference<>();
}
