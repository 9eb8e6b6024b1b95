/*
 * Checks how AimingLinkDeepLink hands URLs to a callback. While acceptance is off, URLs are held,
 * and they are handed over in arrival order once acceptance is turned on with a callback. URLs
 * that arrive while acceptance is on go straight through.
 */
package com.norlanex.link;

import static org.junit.Assert.assertEquals;

import com.norlanex.link.deeplink.AimingLinkDeepLink;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkTest {
    private final List<String> urls = new ArrayList<>();

    @Test
    public void urlHeldWhileNoCallbackIsHandedOverOnceThenLaterOnesGoStraightThrough() {
        // The deep-link state is static and shared between tests, so it is reset here and again at
        // the end.
        AimingLinkDeepLink.acceptUrl(false, null);
        AimingLinkDeepLink.onAcceptUrl("game://open?event=1");
        AimingLinkDeepLink.acceptUrl(true, urls::add);
        // Enabling acceptance a second time does not repeat the URL that was already handed over.
        AimingLinkDeepLink.acceptUrl(true, urls::add);
        assertEquals(List.of("game://open?event=1"), urls);

        AimingLinkDeepLink.onAcceptUrl("game://open?event=2");
        AimingLinkDeepLink.acceptUrl(false, urls::add);
        AimingLinkDeepLink.onAcceptUrl("game://open?event=3");
        assertEquals(2, urls.size());

        AimingLinkDeepLink.acceptUrl(true, urls::add);
        assertEquals(List.of("game://open?event=1", "game://open?event=2", "game://open?event=3"), urls);
        AimingLinkDeepLink.acceptUrl(false, null);
    }
}
