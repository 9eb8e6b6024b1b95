/*
 * Uses Robolectric to check the auth bridge. getIdfv must return the value Settings.Secure holds
 * as ANDROID_ID. The link auth token must be stored in a file named by the key given to
 * initialize, read back, replaced by a later save, and read as null once set to blank.
 */
package com.norlanex.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.norlanex.link.auth.service.AimingLinkAuthBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthBridgeTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AimingLinkAuthBridge bridge = AimingLinkAuthBridge.createInstance();

    @Test
    public void idfvIsTheDevicesAndroidId() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        assertEquals("a1b2c3d4e5f60789", bridge.getIdfv(activity));
    }

    @Test
    public void linkAuthTokenIsSavedUnderTheStorageKeyAndReplaced() throws Exception {
        // initialize names the storage file; nothing has been saved under it yet, so the first
        // read is null.
        bridge.initialize("link_auth_token");
        assertNull(bridge.getLinkAuthToken(activity));

        bridge.setLinkAuthToken(activity, "token-1");
        assertTrue(activity.getFileStreamPath("link_auth_token").exists());
        assertEquals("token-1", bridge.getLinkAuthToken(activity));

        bridge.setLinkAuthToken(activity, "token-2");
        assertEquals("token-2", bridge.getLinkAuthToken(activity));

        // A whitespace-only token reads back as null rather than as the spaces.
        bridge.setLinkAuthToken(activity, "   ");
        assertNull(bridge.getLinkAuthToken(activity));
    }
}
