package com.norlanex.link;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;
import com.norlanex.link.common.AimingLinkBridgeResult;
import com.norlanex.link.deeplink.AimingLinkDeepLink;
import com.norlanex.link.purchase.LicenseKeyDecrypt;
import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge;

import java.security.KeyPairGenerator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stands for the Unity game's player activity: it hands the plug-in its intent's deep link, its
 * activity results and its end. The static members do the device's and the game's set-up.
 */
public class GameActivity extends Activity {
    public final AimingLinkPurchaseBridge purchaseBridge = AimingLinkPurchaseBridge.createInstance();
    public boolean released;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an intent that has data carries a deep link.
        if (getIntent().getData() != null) {
            AimingLinkDeepLink.onAcceptUrl(getIntent().getDataString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the bridge. This is how the buy screen's result reaches the
        // purchase flow.
        purchaseBridge.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Records what onDestroy returns, so tests can check that the release happened.
        released = purchaseBridge.onDestroy(this);
        super.onDestroy();
    }

    /** Makes the stand-in the device's Play billing service. */
    public static BillingServiceStandIn connectPlay(Context context) {
        BillingServiceStandIn play = new BillingServiceStandIn(context);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), play);
        return play;
    }

    /** The game's license key: a fresh RSA public key, encoded as LicenseKeyDecrypt reads it. */
    public static String licenseKey() throws Exception {
        // A new key pair on each call. The private half is discarded, so no purchase can be signed
        // to verify under this key.
        byte[] publicKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
        // NO_WRAP keeps each encoding on one line, with no newlines inside the key text.
        String base64Key = Base64.encodeToString(Base64.encode(publicKey, Base64.NO_WRAP), Base64.NO_WRAP);
        // The XOR with the decode key undoes itself.
        return Base64.encodeToString(LicenseKeyDecrypt.decodePublicLicenseKey(base64Key).getBytes(), Base64.NO_WRAP);
    }

    /** A store callback that adds "ok" or the failure's result to results. */
    public static AimingLinkPurchaseBridge.StoreCallback storeCallback(final List<String> results) {
        return new AimingLinkPurchaseBridge.StoreCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFailure(AimingLinkBridgeResult info, String error) {
                results.add(info.name());
            }
        };
    }

    /** An age input callback that adds "year/month" or "onCancel" to results. */
    public static AimingLinkPurchaseBridge.InputAgeCallback ageCallback(final List<String> results) {
        return new AimingLinkPurchaseBridge.InputAgeCallback() {
            @Override
            public void onComplete(int year, int month) {
                results.add(year + "/" + month);
            }

            @Override
            public void onCancel() {
                results.add("onCancel");
            }
        };
    }

    /** Runs the main looper until done, giving background work time to post its result. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of about 10 ms, roughly five seconds, so a missing result
        // fails the assertion instead of hanging.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Runs posted main-thread work such as onPostExecute and posted listeners. The sleep
            // gives background threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
