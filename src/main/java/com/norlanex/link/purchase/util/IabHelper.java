/*
 * Binds Google Play's billing service and runs purchases, owned-item queries and consumption
 * against it, reporting each outcome as an IabResult to a listener. startSetup must succeed first,
 * because the other operations check that mService is set, and dispose unbinds and clears it.
 * Purchase, query and consume share the asyncOperation flag, so starting one while another is
 * pending throws IllegalStateException. A purchase spans two calls: launchPurchaseFlow stores the
 * request code and listener, and handleActivityResult later matches them, ends the operation and
 * verifies the signature with Security.
 */
package com.norlanex.link.purchase.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * Client of Google Play's in-app billing service, API version 3. One asynchronous operation runs at
 * a time, and every listener is called on the main thread.
 */
public class IabHelper
{
    /**
     * Setup reports this code both when no service can be bound and when the binder gives no
     * interface.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Helper codes count down from -1001, so getResponseDesc finds each description at index -1000
     * - code; -1007 gives index 7, Missing token.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Key under which the service's bundles and the buy screen's result intent carry the numeric
     * result.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    /** Descriptions of the service's codes 0 to 8. */
    private static final String[] SERVICE_RESPONSES = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};
    /** Descriptions of this helper's codes -1000 to -1007. */
    private static final String[] HELPER_RESPONSES = {"Error", "Remote exception", "Bad response",
            "Purchase signature verification failed", "Send intent failed", "User cancelled",
            "Unknown purchase response", "Missing token"};

    /** The bound billing service; null before setup and after dispose. */
    public IInAppBillingService mService;

    /**
     * Taken from the application context in the constructor, so bindService and unbindService go
     * through the same context, which outlives any activity.
     */
    private final Context context;
    private final String base64PublicKey;
    /**
     * Failures found synchronously are posted here, so their listeners still run later on the main
     * thread rather than before the starting call returns.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServiceConnection serviceConnection;
    private String asyncOperation;
    /**
     * Set only while a buy screen is pending; handleActivityResult acts only when purchaseListener
     * is non-null and the request code matches this one.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey)
    {
        this.context = ctx.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * Builds "code:description"; 7 gives "7:Item already owned", -1005 gives index 5, "-1005:User
     * cancelled", and 9 or -999 give "Unknown response".
     */
    public static String getResponseDesc(int code)
    {
        if (code >= 0 && code < SERVICE_RESPONSES.length)
        {
            return code + ":" + SERVICE_RESPONSES[code];
        }
        // Only codes from -1007 to -1000 pass; -1008 would give index 8, which is past the end of
        // the eight descriptions.
        if (code <= -1000 && -1000 - code < HELPER_RESPONSES.length)
        {
            return code + ":" + HELPER_RESPONSES[-1000 - code];
        }
        return code + ":Unknown response";
    }

    /**
     * Binds Play's billing service and checks that it supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        // Kept so dispose can unbind it; the setup listener is called from onServiceConnected
        // whether the support check passes or fails.
        serviceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts as unavailable so a null interface is reported as a setup failure instead
                // of being called.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try
                {
                    if (mService != null)
                    {
                        // 0 means in-app items are supported at API version 3; any other code
                        // becomes the setup result unchanged.
                        response = mService.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                }
                catch (RemoteException e)
                {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response, response == 0 ? "Setup successful." : "Billing service unavailable on device."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // With mService null, later operations throw from checkSetupDone until
                // onServiceConnected sets it again.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When bindService returns false, onServiceConnected never runs, so the failure is posted
        // here to keep the callback asynchronous, as it is on success.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE))
        {
            // Cleared so that dispose does not unbind a connection that was never bound.
            serviceConnection = null;
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                }
            });
        }
    }

    /**
     * Starts Play's buy screen for the sku, with extraData as the developer payload. The result
     * comes back through {@link #handleActivityResult}.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData)
    {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try
        {
            // extraData becomes the developer payload and comes back inside the purchase JSON,
            // where Purchase reads it.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == 0)
            {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Returns with the async flag still set; handleActivityResult clears it when the
                // buy screen's result arrives.
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        }
        catch (IntentSender.SendIntentException e)
        {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        }
        catch (RemoteException e)
        {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        final IabResult failure = result;
        // Each failure path clears the pending listener and the flag, so another operation can
        // start before the posted failure reaches the listener.
        purchaseListener = null;
        flagEndAsync();
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onIabPurchaseFinished(failure, null);
            }
        });
    }

    /**
     * Reads the buy screen's result. Returns false when it is not the purchase flow's request.
     * Only a purchase whose signature verifies is handed to the listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results with another request code, and any result while no purchase is pending, are left
        // for the caller.
        if (purchaseListener == null || requestCode != purchaseRequestCode)
        {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Pending state is cleared before the result is examined, so a repeated result with the
        // same code returns false.
        purchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        int response = data == null ? 0 : data.getIntExtra(RESPONSE_CODE, 0);
        // Checks go in order: cancel, then an unexpected result code or missing data, then the
        // service's code, then the signature; RESULT_OK with RESPONSE_CODE 7 gives result 7.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        }
        else if (resultCode != Activity.RESULT_OK || data == null)
        {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        else if (response != 0)
        {
            result = new IabResult(response, "Problem purchasing item.");
        }
        else
        {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Failure is assumed first, so a signature that does not verify leaves this result
            // with a null purchase.
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            try
            {
                if (Security.verifyPurchase(base64PublicKey, purchaseData, signature))
                {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = new IabResult(0, "Success");
                }
            }
            catch (JSONException e)
            {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        // Called before this method returns true, on the thread that delivered the activity
        // result.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Queries the owned in-app items on a background thread. A purchase whose signature fails
     * fails the whole query.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
    {
        checkSetupDone("queryInventory");
        flagStartAsync("queryInventory");
        // The task keeps the service it starts with, so a dispose while it runs can't take it away.
        final IInAppBillingService service = mService;
        // Filled on the background thread and handed to the listener whatever the result, so after
        // a failure it holds only the purchases verified before it.
        final Inventory inventory = new Inventory();
        new AsyncTask<Void, Void, IabResult>()
        {
            @Override
            protected IabResult doInBackground(Void... params)
            {
                try
                {
                    return queryPurchases(service, inventory);
                }
                catch (RemoteException e)
                {
                    return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                }
                catch (JSONException e)
                {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing purchase data.");
                }
            }

            @Override
            protected void onPostExecute(IabResult result)
            {
                // onPostExecute runs on the main thread, so the flag is cleared and the listener
                // called there.
                flagEndAsync();
                listener.onQueryInventoryFinished(result, inventory);
            }
        }.execute();
    }

    private IabResult queryPurchases(IInAppBillingService service, Inventory inventory) throws RemoteException, JSONException
    {
        // Null asks for the first page; each page may carry a token for the next, and the loop
        // stops when the token is null or empty.
        String continuationToken = null;
        do
        {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = owned.getInt(RESPONSE_CODE);
            List<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A nonzero code is passed on as is; a zero code with a missing list becomes
            // IABHELPER_BAD_RESPONSE.
            if (response != 0 || purchases == null || signatures == null)
            {
                return new IabResult(response != 0 ? response : IABHELPER_BAD_RESPONSE, "Error refreshing inventory.");
            }
            for (int i = 0; i < purchases.size(); i++)
            {
                // Purchases and signatures are paired by index, and the first one that fails
                // verification ends the whole query.
                if (!Security.verifyPurchase(base64PublicKey, purchases.get(i), signatures.get(i)))
                {
                    return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for an owned item.");
                }
                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchases.get(i), signatures.get(i)));
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        }
        while (!TextUtils.isEmpty(continuationToken));
        return new IabResult(0, "Inventory refresh successful.");
    }

    /**
     * Consumes the purchase by its token on a background thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        checkSetupDone("consume");
        final String token = purchase.getToken();
        flagStartAsync("consume");
        final IInAppBillingService service = mService;
        new AsyncTask<Void, Void, IabResult>()
        {
            @Override
            protected IabResult doInBackground(Void... params)
            {
                // An empty or null token is reported through the listener as
                // IABHELPER_MISSING_TOKEN rather than sent to the service.
                if (TextUtils.isEmpty(token))
                {
                    return new IabResult(IABHELPER_MISSING_TOKEN, "Purchase has no token: " + purchase.getSku());
                }
                try
                {
                    // The service's code is passed through: 0 means consumed, and any other code,
                    // such as 8 for an item not owned, is a failure.
                    int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
                    return new IabResult(response, response == 0 ? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
                }
                catch (RemoteException e)
                {
                    return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
                }
            }

            @Override
            protected void onPostExecute(IabResult result)
            {
                flagEndAsync();
                listener.onConsumeFinished(purchase, result);
            }
        }.execute();
    }

    /**
     * Unbinds the billing service. The helper cannot be used afterwards.
     */
    public void dispose()
    {
        // Unbinds only when a bind succeeded and has not been undone, so a second dispose does
        // nothing.
        if (serviceConnection != null)
        {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        mService = null;
        // With no listener, any later buy-screen result makes handleActivityResult return false.
        purchaseListener = null;
    }

    private void checkSetupDone(String operation)
    {
        if (mService == null)
        {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Checking and setting under one lock means two callers cannot both find no operation and both
     * start.
     */
    private synchronized void flagStartAsync(String operation)
    {
        if (asyncOperation != null)
        {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private synchronized void flagEndAsync()
    {
        asyncOperation = null;
    }

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
