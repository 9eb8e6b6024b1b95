/*
 * Plays each bridge of the plug-in once from a single Robolectric test, as a game's scripts would,
 * and prints each outcome instead of asserting it. A BillingServiceStandIn from
 * GameActivity.connectPlay is loaded with two products, and GameActivity is started from a VIEW
 * intent. The steps then run in order: dialogs, auth, deep link, logger, store check, age input,
 * billing setup, product fetch, purchase and restore, ending with the activity torn down.
 * Callbacks append strings to the shared results list, and last() takes them off oldest first, so
 * each print reads what the step just before it produced.
 */
package com.norlanex.link;

import static com.norlanex.link.GameActivity.idleUntil;
import static com.norlanex.link.GameActivity.storeCallback;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.NumberPicker;

import com.android.vending.billing.BillingServiceStandIn;
import com.norlanex.link.auth.service.AimingLinkAuthBridge;
import com.norlanex.link.common.AimingLinkBridgeResult;
import com.norlanex.link.common.AimingLinkLogger;
import com.norlanex.link.common.service.AimingLinkUIBridge;
import com.norlanex.link.deeplink.AimingLinkDeepLink;
import com.norlanex.link.purchase.model.ProductInfo;
import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game's part, as its scripts would play it: every job of the plug-in once, each result printed.
 * Run with: mvn -q test -Dtest=GameHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {
    /**
     * Queue shared by every callback and by last(): callbacks append and last() removes from the
     * front, so a step that leaves an extra entry would shift every later print by one.
     */
    private final List<String> results = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the main looper before the click so that pending work, such as showing the dialog,
     * has run. It then clicks the given button of the newest AlertDialog and drains again, so work
     * queued by the click, like the game callback, runs too.
     */
    private static void answer(int button) {
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Runs GameActivity.idleUntil with the condition that some result exists, then removes and
     * returns the oldest, so results are read in the order the callbacks added them.
     */
    private String last() throws InterruptedException {
        idleUntil(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void playTheGame() throws Exception {
        // The device: its id, and the billing stand-in as its Play service.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d3e41");
        BillingServiceStandIn play = GameActivity.connectPlay(RuntimeEnvironment.getApplication());
        play.addProduct("gem_100", "100 Gems", "¥120");
        play.addProduct("gem_500", "500 Gems", "¥490");
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?event=spring"));
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, launch).setup();
        GameActivity activity = controller.get();

        AimingLinkUIBridge ui = AimingLinkUIBridge.createInstance();
        ui.showAlertDialog(activity, "Notice", "Maintenance at noon", () -> results.add("onConfirm"));
        answer(AlertDialog.BUTTON_POSITIVE);
        System.out.println("alert dialog (OK): " + last());
        ui.showConfirmDialog(activity, "Buy", "Buy 100 gems?", "Yes", "No", Color.RED, new AimingLinkUIBridge.ShowConfirmDialogCallback() {
            @Override
            public void onYes() {
                results.add("onYes");
            }

            @Override
            public void onNo() {
                results.add("onNo");
            }
        });
        answer(AlertDialog.BUTTON_POSITIVE);
        System.out.println("confirm dialog (Yes): " + last());

        AimingLinkAuthBridge auth = AimingLinkAuthBridge.createInstance();
        System.out.println("device id: " + auth.getIdfv(activity));
        auth.initialize("link_auth_token");
        auth.setLinkAuthToken(activity, "token-from-link-server");
        System.out.println("link auth token: " + auth.getLinkAuthToken(activity));

        AimingLinkDeepLink.acceptUrl(true, url -> System.out.println("deep link: " + url));

        AimingLinkLogger.setDebugEnabled(true);
        LogListeners.LogListener listener = (tag, message) -> System.out.println("log listener: " + tag + " " + message);
        AimingLinkLogger.registerLogListener(listener);
        AimingLinkLogger.info("Game", "hello from the game");
        AimingLinkLogger.unregisterLogListener(listener);

        AimingLinkPurchaseBridge purchase = activity.purchaseBridge;
        purchase.checkStoreAvailable(activity, storeCallback(results));
        System.out.println("store available: " + last());

        purchase.inputAge(activity, GameActivity.ageCallback(results));
        idle();
        Dialog birth = ShadowDialog.getLatestDialog();
        NumberPicker year = birth.findViewById(R.id.linklib_fragment_dialog_birth_year_picker);
        // The year picker's value is a position in its displayed labels, not the year itself, so
        // the position of "1990" is looked up; the month picker is set to 5 directly.
        year.setValue(Arrays.asList(year.getDisplayedValues()).indexOf("1990"));
        ((NumberPicker) birth.findViewById(R.id.linklib_fragment_dialog_birth_month_picker)).setValue(5);
        birth.findViewById(R.id.linklib_fragment_dialog_birth_ok_button).performClick();
        // After OK the bridge asks for confirmation in an AlertDialog, and its positive button is
        // the Yes that completes the age input.
        answer(AlertDialog.BUTTON_POSITIVE);
        System.out.println("age input (1990/5, OK, Yes): " + last());

        List<String> deliveries = new ArrayList<>();
        // The key must decode to an RSA public key; PurchaseBridgeTest shows that another key ends
        // setup with GOOGLE_PLAY_INCORRECT_PURCHASE_CONFIG. The product id of each delivered
        // purchase is collected in deliveries.
        purchase.initialize(activity, GameActivity.licenseKey(), d -> deliveries.add(d.getProductId()), storeCallback(results));
        System.out.println("billing setup: " + last());

        purchase.fetchStoreProducts(activity, List.of("gem_100", "gem_500"), new AimingLinkPurchaseBridge.FetchStoreProductsCallback() {
            @Override
            public void onSuccess(List<ProductInfo> productsInfo) {
                for (ProductInfo p : productsInfo) {
                    results.add(p.getProductId() + " " + p.getTitle() + " " + p.getPrice());
                }
            }

            @Override
            public void onFailure(AimingLinkBridgeResult info, String error) {
                results.add(info.name());
            }
        });
        // onSuccess adds one result per product, so the two last() calls, evaluated left to right,
        // read both lines; onFailure adds only one entry, leaving the second call nothing to take.
        System.out.println("products: " + last() + ", " + last());

        purchase.storePurchase(activity, "gem_100", "link-order-1", storeCallback(results));
        Intent buyScreen = shadowOf(activity.getApplication()).getNextStartedActivity();
        System.out.println("buy screen: sku " + buyScreen.getStringExtra("sku") + ", payload " + buyScreen.getStringExtra("developerPayload"));
        // Returns RESULT_CANCELED with no data to the activity, as when the buy screen is closed
        // without paying.
        shadowOf(activity).receiveResult(buyScreen, Activity.RESULT_CANCELED, null);
        System.out.println("purchase (screen closed unpaid): " + last());

        purchase.storeRestore(activity, storeCallback(results));
        // BillingServiceStandIn is never given an owned purchase here, because addOwnedPurchase is
        // not called, so its getPurchases has nothing for restore to hand back.
        System.out.println("restore: " + last() + ", deliveries " + deliveries);

        // Runs the activity through pause, stop and destroy, so the released flag printed next
        // reflects its teardown.
        controller.pause().stop().destroy();
        System.out.println("release: " + activity.released);
    }
}
