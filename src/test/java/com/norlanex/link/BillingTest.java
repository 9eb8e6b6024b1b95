/*
 * Drives the purchase bridge through GameActivity against a billing service registered for Play's
 * bind intent, and checks the result names that each store call reports. initialize binds that
 * service with two catalogue products and waits for setup's ok. Each test then makes bridge calls
 * and feeds activity results, using idleUntil so background tasks can post their callbacks.
 * Callbacks append to results and delivered purchases to deliveries, so assertions read both lists
 * in order.
 */
package com.norlanex.link;

import static com.norlanex.link.GameActivity.idleUntil;
import static com.norlanex.link.GameActivity.storeCallback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.norlanex.link.common.AimingLinkBridgeResult;
import com.norlanex.link.purchase.model.Delivery;
import com.norlanex.link.purchase.model.ProductInfo;
import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge;
import com.norlanex.link.purchase.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
    private final GameActivity activity = controller.get();
    /**
     * The activity's own bridge, so the activity's onActivityResult and onDestroy reach it.
     */
    private final AimingLinkPurchaseBridge bridge = activity.purchaseBridge;
    private final List<String> results = new ArrayList<>();
    private final List<Delivery> deliveries = new ArrayList<>();

    /**
     * Returns the service so tests can add owned purchases after setup; results is cleared so each
     * test counts only its own callbacks.
     */
    private BillingServiceStandIn initialize() throws Exception {
        BillingServiceStandIn play = GameActivity.connectPlay(application);
        play.addProduct("gem_100", "100 Gems", "¥120");
        play.addProduct("gem_500", "500 Gems", "¥490");
        bridge.initialize(activity, GameActivity.licenseKey(), deliveries::add, storeCallback(results));
        idleUntil(() -> !results.isEmpty());
        assertEquals(List.of("ok"), results);
        results.clear();
        return play;
    }

    /**
     * Waits for a running total of results, not a number of new ones, so callers pass 2 after a
     * first result has already arrived.
     */
    private void waitForResults(int count) throws InterruptedException {
        idleUntil(() -> results.size() >= count);
    }

    @Test
    public void setupFailsWhenNoBillingServiceCanBeBound() throws Exception {
        // An unbindable bind action makes bindService fail, so setup reports failure with no
        // service at all.
        shadowOf(application).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        bridge.initialize(activity, GameActivity.licenseKey(), deliveries::add, storeCallback(results));
        waitForResults(1);
        assertEquals(List.of("GOOGLE_PLAY_IAB_SETUP_FAILED"), results);
    }

    @Test
    public void fetchReturnsTheRequestedProductsTheCatalogueHolds() throws Exception {
        initialize();
        List<ProductInfo> products = new ArrayList<>();
        // Only gem_500 is in the catalogue, so the unknown ID is dropped and one product comes
        // back rather than a failure.
        bridge.fetchStoreProducts(activity, List.of("gem_500", "gem_unknown"), new AimingLinkPurchaseBridge.FetchStoreProductsCallback() {
            @Override
            public void onSuccess(List<ProductInfo> productsInfo) {
                products.addAll(productsInfo);
                results.add("ok");
            }

            @Override
            public void onFailure(AimingLinkBridgeResult info, String error) {
                results.add(info.name());
            }
        });
        waitForResults(1);
        assertEquals(List.of("ok"), results);
        assertEquals(1, products.size());
        assertEquals("gem_500", products.get(0).getProductId());
        assertEquals("500 Gems", products.get(0).getTitle());
        assertEquals("¥490", products.get(0).getPrice());
    }

    @Test
    public void purchaseStartsBuyScreenWithUserParamAsPayloadAndClosedScreenIsCanceled() throws Exception {
        initialize();
        bridge.storePurchase(activity, "gem_100", "link-order-1", storeCallback(results));
        // The buy screen's intent carries the SKU and, as developerPayload, the userParam passed
        // to storePurchase.
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals("gem_100", started.getStringExtra("sku"));
        assertEquals("link-order-1", started.getStringExtra("developerPayload"));

        // A canceled result with no data maps to the user-canceled failure and delivers nothing.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        waitForResults(1);
        assertEquals(List.of("GOOGLE_PLAY_PURCHASE_USER_CANCELED"), results);
        assertTrue(deliveries.isEmpty());
    }

    @Test
    public void purchaseRefusesOwnedItemsConflictsAndBadSignatures() throws Exception {
        BillingServiceStandIn play = initialize();
        // gem_500 is owned before it is bought, so the first purchase is refused as a repeat buy.
        String owned = play.addOwnedPurchase("gem_500", "link-order-0");
        bridge.storePurchase(activity, "gem_500", "link-order-1", storeCallback(results));
        waitForResults(1);

        bridge.storePurchase(activity, "gem_100", "link-order-2", storeCallback(results));
        // This call starts while the previous buy screen is still pending, so it fails as a
        // conflict.
        bridge.storePurchase(activity, "gem_100", "link-order-3", storeCallback(results));
        // The owned purchase's JSON comes back with a signature that does not match it, so
        // verification fails and the pending purchase fails.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", owned).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        shadowOf(activity).receiveResult(shadowOf(application).getNextStartedActivity(), Activity.RESULT_OK, paid);
        waitForResults(3);
        assertEquals(List.of("GOOGLE_PLAY_MULTIPLE_BUY_REQUEST_REFUSED", "GOOGLE_PLAY_PURCHASE_FLOW_CONFLICTED",
                "GOOGLE_PLAY_PURCHASE_FAILED"), results);
        assertTrue(deliveries.isEmpty());
    }

    @Test
    public void restoreDeliversNothingWhenNothingIsOwnedAndFailsOnAnUnsignedPurchase() throws Exception {
        BillingServiceStandIn play = initialize();
        // With nothing owned, restore succeeds and delivers nothing; once an unsigned purchase is
        // owned, its failed verification fails the whole restore.
        bridge.storeRestore(activity, storeCallback(results));
        waitForResults(1);
        play.addOwnedPurchase("gem_100", "link-order-1");
        bridge.storeRestore(activity, storeCallback(results));
        waitForResults(2);
        assertEquals(List.of("ok", "GOOGLE_PLAY_RESTORE_FAILED"), results);
        assertTrue(deliveries.isEmpty());
    }

    @Test
    public void consumeSucceedsOnceForAnOwnedPurchase() throws Exception {
        BillingServiceStandIn play = initialize();
        // The delivery wraps the owned purchase's JSON, so its token is the one the service
        // issued; consume does not check the empty signature.
        Delivery delivery = new Delivery(new Purchase("inapp", play.addOwnedPurchase("gem_100", "link-order-1"), ""));
        bridge.storeConsume(activity, delivery, storeCallback(results));
        waitForResults(1);
        // Consuming the same token a second time fails because the first call already consumed it.
        bridge.storeConsume(activity, delivery, storeCallback(results));
        waitForResults(2);
        assertEquals(List.of("ok", "GOOGLE_PLAY_CONSUME_FAILED"), results);
    }

    @Test
    public void destroyUnbindsAndStoreCallsThenThrow() throws Exception {
        initialize();
        // Destroying the activity runs the bridge's onDestroy, which must report release and
        // unbind exactly one connection.
        controller.pause().stop().destroy();
        assertTrue(activity.released);
        assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());
        // After release, store calls throw at once instead of reaching a callback, even when the
        // callback is null.
        assertThrows(IllegalStateException.class, () -> bridge.storeRestore(activity, storeCallback(results)));
        assertThrows(IllegalStateException.class, () -> bridge.fetchStoreProducts(activity, List.of("gem_100"), null));
    }
}
