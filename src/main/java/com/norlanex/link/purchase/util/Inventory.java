package com.norlanex.link.purchase.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The verified purchases that the user owns, as IabHelper queried them.
 */
public class Inventory
{
    List<Purchase> purchases = new ArrayList<Purchase>();

    void addPurchase(Purchase p)
    {
        purchases.add(p);
    }

    public List<Purchase> getAllPurchases()
    {
        // Returns a copy, so callers cannot add to or remove from the inventory.
        return new ArrayList<Purchase>(purchases);
    }
}
