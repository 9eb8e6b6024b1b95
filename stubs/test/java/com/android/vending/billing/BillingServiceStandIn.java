// Stand-in for Google Play's billing service, which is not rebuilt here: the host binds it in
// place of Play's. It holds the catalogue and the owned purchases that its caller gives it, never
// signs a purchase and never takes a payment.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private final Context context;
    /** sku details JSON by sku */
    private final Map<String, String> catalogue = new LinkedHashMap<>();
    /** purchase JSON by sku */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    public void addProduct(String sku, String title, String price) throws JSONException {
        catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("title", title).put("description", title).put("price", price).toString());
    }

    /** Makes the sku owned, as if bought with the payload; returns the purchase JSON (unsigned). */
    public String addOwnedPurchase(String sku, String developerPayload) throws JSONException {
        // Play's purchase JSON also carries orderId, purchaseTime and purchaseState; the JSON
        // built in this stub has none of them.
        JSONObject purchase = new JSONObject().put("packageName", context.getPackageName()).put("productId", sku)
                .put("purchaseToken", UUID.randomUUID().toString()).put("developerPayload", developerPayload);
        owned.put(sku, purchase);
        return purchase.toString();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only apiVersion 3 with type inapp gives 0 here, whereas Play also answers 0 for later
        // API versions and for subs.
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!catalogue.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", 4);
        } else if (owned.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", 7);
        } else {
            Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE")
                    .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
        }
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
            skus.add(entry.getKey());
            purchases.add(entry.getValue().toString());
            signatures.add("");
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
            if (entry.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(entry.getKey());
                return 0;
            }
        }
        return 8;
    }
}
