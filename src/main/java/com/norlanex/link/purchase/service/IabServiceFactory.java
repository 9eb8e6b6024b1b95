/*
 * Creates billing services from a context and a license key; each service exposes setup, inventory
 * query, purchase launch, consumption, activity-result handling and disposal.
 */
package com.norlanex.link.purchase.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norlanex.link.purchase.util.IabHelper;
import com.norlanex.link.purchase.util.Purchase;
import com.android.vending.billing.IInAppBillingService;

public interface IabServiceFactory
{
    /**
     * The key is passed as the caller holds it, and each implementation decides how to decode it.
     */
    IabService createService(Context context, String publicLicenseKey);

    public interface IabService
    {
        IInAppBillingService getService();

        void launchPurchaseFlow(Activity activity, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String extraData);

        void startSetup(IabHelper.OnIabSetupFinishedListener listener);

        void queryInventory(IabHelper.QueryInventoryFinishedListener listener);

        void consumePurchase(Purchase purchase, IabHelper.OnConsumeFinishedListener listener);

        boolean handleActivityResult(int requestCode, int resultCode, Intent data);

        void dispose();
    }
}
