/*
 * Carries the order, product, store, receipt and signature data of one store purchase; it is built
 * from a Purchase and can be turned back into one for consumption.
 */
package com.norlanex.link.purchase.model;

import com.norlanex.link.purchase.util.Purchase;

import org.json.JSONException;

/**
 * 購入したアイテムを配送し、消費するためのデータクラス。
 */
public class Delivery
{
    /** Link の注文ID */
    public String linkOrderId;
    /** Google Play の商品ID */
    public String productId;
    /** ストア区分 */
    public String storeType;
    /** 購入レシート */
    public String receipt;
    /** 購入レシート署名 */
    public String signature;

    public String getLinkOrderId()
    {
        return linkOrderId;
    }

    public String getProductId()
    {
        return productId;
    }

    public String getReceipt()
    {
        return receipt;
    }

    public String getSignature()
    {
        return signature;
    }

    public String getStoreType()
    {
        return storeType;
    }

    private Delivery(String linkOrderId, String productId, String storeType, String receipt, String signature)
    {
        this.linkOrderId = linkOrderId;
        this.productId = productId;
        this.storeType = storeType;
        this.receipt = receipt;
        this.signature = signature;
    }

    public Delivery(Purchase p)
    {
        // The purchase's developer payload becomes the order ID, and the store type is always
        // "google_play" for deliveries built this way.
        this(p.getDeveloperPayload(), p.getSku(), "google_play", p.getOriginalJson(), p.getSignature());
    }

    public Purchase toPurchase()
    {
        // Rebuilds an in-app Purchase from the stored receipt and signature. If the receipt JSON
        // does not parse, the exception is swallowed and null is returned, so callers must check
        // for null before use.
        Purchase p = null;
        try
        {
            p = new Purchase("inapp", receipt, signature);
        }
        catch (JSONException e)
        {
            // no op
        }
        return p;
    }
}
