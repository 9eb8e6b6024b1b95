/*
 * Holds one store product's details as plain strings. The constructor sets them once, and they are
 * read through the getters or the public fields. No field is parsed or checked, so the micros
 * price stays text and any value may be null.
 */
package com.norlanex.link.purchase.model;

/**
 * ストアで販売している商品の情報。
 */
public class ProductInfo
{
    /** Google Play の商品ID */
    public String productId;
    /** 表示用の価格 */
    public String price;
    /** 商品名 */
    public String title;
    /** 商品説明 */
    public String description;
    /** 通貨コード */
    public String priceCurrencyCode;
    /** マイクロ単位の価格 */
    public String priceAmountMicros;

    public String getProductId()
    {
        return productId;
    }

    public String getPrice()
    {
        return price;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getPriceCurrencyCode()
    {
        return priceCurrencyCode;
    }

    public String getPriceAmountMicros()
    {
        return priceAmountMicros;
    }

    /**
     * Arguments are stored in the order given, so callers must pass the display price before the
     * title and the currency code before the micros amount.
     */
    public ProductInfo(String productId, String price, String title, String description, String priceCurrencyCode, String priceAmountMicros)
    {
        this.productId = productId;
        this.price = price;
        this.title = title;
        this.description = description;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }
}
