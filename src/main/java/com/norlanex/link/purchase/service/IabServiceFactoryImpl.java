/*
 * Default factory that decodes the license key and wraps a new IabHelper in an IabService whose
 * methods each forward to the helper. Query and consume call the helper's async variants, so their
 * results arrive through the listeners. getService reads the helper's mService field directly.
 */
package com.norlanex.link.purchase.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norlanex.link.purchase.LicenseKeyDecrypt;
import com.norlanex.link.purchase.util.IabHelper;
import com.norlanex.link.purchase.util.Purchase;
import com.android.vending.billing.IInAppBillingService;

public class IabServiceFactoryImpl implements IabServiceFactory
{
    @Override
    public IabService createService(Context context, String publicLicenseKey)
    {
        // Decoding happens here, once per service, so the helper receives the decoded key rather
        // than the encoded one given to the bridge.
        String decodedPublicKey = LicenseKeyDecrypt.decodePublicLicenseKey(publicLicenseKey);
        return new IabServiceWrapper(context, decodedPublicKey);
    }

    /**
     * Each wrapper owns one helper for its whole life, and dispose releases that helper.
     */
    private static class IabServiceWrapper implements IabService
    {
        IabHelper helper;

        public IabServiceWrapper(Context context, String decodedPublicKey)
        {
            helper = new IabHelper(context, decodedPublicKey);
        }

        @Override
        public IInAppBillingService getService()
        {
            // The field is read at call time, so the result is whatever service the helper holds
            // at that moment.
            return helper.mService;
        }

        @Override
        public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                IabHelper.OnIabPurchaseFinishedListener listener,
                String extraData)
        {
            helper.launchPurchaseFlow(activity, sku, requestCode, listener, extraData);
        }

        @Override
        public void startSetup(IabHelper.OnIabSetupFinishedListener listener)
        {
            helper.startSetup(listener);
        }

        @Override
        public void queryInventory(IabHelper.QueryInventoryFinishedListener listener)
        {
            helper.queryInventoryAsync(listener);
        }

        @Override
        public void consumePurchase(Purchase purchase, IabHelper.OnConsumeFinishedListener listener)
        {
            helper.consumeAsync(purchase, listener);
        }

        @Override
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
        {
            return helper.handleActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void dispose()
        {
            helper.dispose();
        }
    }
}
