/*
 * Wraps one purchase's JSON and its signature. The constructor reads the product ID, developer
 * payload and purchase token from the JSON once, and the JSON is kept unchanged for verification
 * and display.
 */
package com.norlanex.link.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play reports it: its purchase JSON and the signature over that JSON.
 */
public class Purchase
{
    String itemType;
    String sku;
    String developerPayload;
    String token;
    String originalJson;
    String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
    {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Invalid JSON throws JSONException; optString turns a missing key into an empty string,
        // so getToken can return empty, which consumeAsync reports as a missing token.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getSku()
    {
        return sku;
    }

    public String getDeveloperPayload()
    {
        return developerPayload;
    }

    public String getToken()
    {
        return token;
    }

    public String getOriginalJson()
    {
        return originalJson;
    }

    public String getSignature()
    {
        return signature;
    }

    @Override
    public String toString()
    {
        return "Purchase(type:" + itemType + "):" + originalJson;
    }
}
