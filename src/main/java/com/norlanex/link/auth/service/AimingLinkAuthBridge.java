/*
 * Reads the device's Android ID and loads or saves a link auth token through Storage. initialize
 * must be called before the token methods, because each of them builds a fresh Storage from the
 * stored key.
 */
package com.norlanex.link.auth.service;

import android.app.Activity;
import android.provider.Settings;

import com.norlanex.link.common.Storage;

import java.io.IOException;

public class AimingLinkAuthBridge {
    /**
     * Used as the token file name in Storage, so two bridges with the same key share one token.
     */
    private String storageKey;

    public static AimingLinkAuthBridge createInstance() {
        return new AimingLinkAuthBridge();
    }

    public String getIdfv(Activity activity) {
        // ANDROID_ID stands in here for the iOS vendor ID that the method name refers to.
        return Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getLinkAuthToken(Activity activity) {
        // Returns null when no token was saved or the saved one is blank.
        return new Storage(activity, storageKey).loadLinkAuthToken();
    }

    public void initialize(String storageKey) {
        this.storageKey = storageKey;
    }

    /**
     * A failed write reaches the caller as the exception Storage met.
     */
    public void setLinkAuthToken(Activity activity, String linkAuthToken) throws IOException {
        new Storage(activity, storageKey).saveLinkAuthToken(linkAuthToken);
    }
}
