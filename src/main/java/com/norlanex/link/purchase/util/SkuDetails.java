/*
 * Parses one product's JSON details into fields that the getters read, and keeps the raw JSON for
 * toString.
 */
package com.norlanex.link.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
    String priceAmountMicros;
    String priceCurrencyCode;
    String defaultType;

    String sku;
    String type;
    String price;
    String title;
    String description;
    String json;

    public SkuDetails(String jsonSkuDetails) throws JSONException
    {
        // The single-argument form assumes the "inapp" item type.
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException
    {
        // The item type given here is stored separately from the type field, which is read from
        // the JSON.
        defaultType = itemType;
        json = jsonSkuDetails;
        // Malformed JSON throws JSONException here, while keys missing from valid JSON do not
        // throw because optString is used.
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
        priceCurrencyCode = o.optString("price_currency_code");
        // The price in micros is kept as a string, so callers must parse it if they need a number.
        priceAmountMicros = o.optString("price_amount_micros");
    }

    public String getDescription()
    {
        return description;
    }

    public String getPrice()
    {
        return price;
    }

    public String getPriceAmountMicros()
    {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode()
    {
        return priceCurrencyCode;
    }

    public String getSku()
    {
        return sku;
    }

    public String getTitle()
    {
        return title;
    }

    public String getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return "SkuDetails:" + json;
    }

}
