/*
 * Wraps an in-app billing service made by the factory and turns each asynchronous result into
 * StoreCallback success or an AimingLinkBridgeResult failure code. dispose releases the agent and
 * nulls it. Each billing listener checks isDisposed before using its result and reports
 * GOOGLE_PLAY_IAB_DISPOSED instead. Completed and restored purchases are handed to
 * purchaseListener.onResumeDelivery as Delivery objects.
 */
package com.norlanex.link.purchase.flow;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.norlanex.link.common.AimingLinkBridgeResult;
import com.norlanex.link.common.AimingLinkLogger;
import com.norlanex.link.purchase.model.Delivery;
import com.norlanex.link.purchase.model.ProductInfo;
import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge;
import com.norlanex.link.purchase.service.IabServiceFactory;
import com.norlanex.link.purchase.util.IabHelper;
import com.norlanex.link.purchase.util.IabResult;
import com.norlanex.link.purchase.util.Inventory;
import com.norlanex.link.purchase.util.Purchase;
import com.norlanex.link.purchase.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class IabPurchaseHandler {
	private final Activity activity;
	/**
	 * Null after dispose, which is how isDisposed works; startSetup and restorePurchases call it
	 * without a guard, so they must run before dispose.
	 */
	private IabServiceFactory.IabService iabAgent;
	public AimingLinkPurchaseBridge.PurchaseTransactionListener purchaseListener;
	
	public IabPurchaseHandler(Activity activity
			, String base64PublicKey
			, IabServiceFactory factory
			,AimingLinkPurchaseBridge.PurchaseTransactionListener purchaseListener) {
		this.activity = activity;
		this.iabAgent = factory.createService(activity, base64PublicKey);
		this.purchaseListener = purchaseListener;
	}

	private boolean isDisposed() {
		return this.iabAgent == null;
	}

	public void dispose() {
		if(!isDisposed()) {
			// The agent is released only once; the null that follows makes a second dispose a
			// no-op and tells pending listeners to stop.
			this.iabAgent.dispose();
			this.iabAgent = null;
		}
	}

	public void consumePurchase(Delivery delivery, final AimingLinkPurchaseBridge.StoreCallback callback) {
		try {
			iabAgent.consumePurchase(delivery.toPurchase(), new IabHelper.OnConsumeFinishedListener() {
				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) {

					// A consume that finishes after dispose is reported as disposed, even if the
					// store call succeeded.
					if (isDisposed()) {
						callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_IAB_DISPOSED, "iab disposed on storeConsume");
						return;
					}

					if (result.isSuccess()) {
						callback.onSuccess();
					} else {
						callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_CONSUME_FAILED, result.toString());
					}
				}
			});
		}catch(Exception e){
			// Any exception while starting the consume, whether from delivery.toPurchase or from
			// the agent, becomes a consume failure instead of propagating.
			callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_CONSUME_FAILED, "Error while consuming: " + e.getMessage());
		}
	}

	public void startSetup(final AimingLinkPurchaseBridge.StoreCallback callback) {
		iabAgent.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				AimingLinkLogger.info("LinkLib", "Setup finished.");

				// Setup failure is checked before disposal, so a failed setup reports SETUP_FAILED
				// even if dispose ran meanwhile.
				if (!result.isSuccess()) {
					callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_IAB_SETUP_FAILED, "Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (isDisposed()) {
					callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_IAB_DISPOSED, "helper disposed");
					return;
				}

				AimingLinkLogger.info("LinkLib", "Initial inventory query finished; enabling main UI.");

				callback.onSuccess();
			}
		});
    }

	public void launchPurchase(String orderId, String sku, final AimingLinkPurchaseBridge.StoreCallback callback) {
		AimingLinkLogger.info("LinkLib", "payload(link_order_id) = " + orderId);
		try{
			// 10001 is the request code for the purchase activity; orderId goes as the last
			// argument, the value logged above as the payload.
			iabAgent.launchPurchaseFlow(activity, sku, 10001,
					new IabHelper.OnIabPurchaseFinishedListener() {

						@Override
						public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

							if (isDisposed()) {
								callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_IAB_DISPOSED, "iab disposed on storePurchase");
								return;
							}

							// Google Play billing response codes: 0 is OK, 1 is user cancelled and
							// 7 is item already owned; -1005 is the helper's own user-cancelled
							// code. Any other code maps to PURCHASE_FAILED.
							switch (result.getResponse()) {
								case 0:
									// The delivery is handed to the listener before the callback
									// hears of success.
									purchaseListener.onResumeDelivery(new Delivery(purchase));
									callback.onSuccess();
									break;
								case 1:
								case -1005:
									callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_PURCHASE_USER_CANCELED, result.toString());
									break;
								case 7:
									callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_MULTIPLE_BUY_REQUEST_REFUSED, result.toString());
									break;
								default:
									callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_PURCHASE_FAILED, result.toString());
									break;
							}
						}
					}, orderId);
		}catch(java.lang.Exception e){
			// “IAB helper is asynchronous”対策
			callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_PURCHASE_FLOW_CONFLICTED, "Other purchase flow is being processed: "+ e.getMessage());
		}
	}

	public void fetchProducts(final List<String> skuIds, final AimingLinkPurchaseBridge.FetchStoreProductsCallback callback) {
		new AsyncTask<String, Void, List<ProductInfo>>() {
			// This is written on the background thread and read in onPostExecute on the UI thread,
			// hence volatile.
			volatile String errorMessage = "";
			@Override
			protected List<ProductInfo> doInBackground(String... params) {
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skuIds));
				Bundle skuDetails;
				try{
					// A blocking billing-service call with API version 3 for inapp items, so it
					// runs in doInBackground. Any exception, including one from a null agent after
					// dispose, is caught and yields null.
					skuDetails = iabAgent.getService().getSkuDetails(3, activity.getPackageName(),"inapp", querySkus);
				}catch(Exception e){
					AimingLinkLogger.error("LinkLib", "error occur", e);
					errorMessage = e.getMessage();
					return null;
				}

				if(!skuDetails.containsKey("DETAILS_LIST")) {
					errorMessage = "getSkuDetails does not contain RESPONSE_GET_SKU_DETAILS_LIST key";
					AimingLinkLogger.info("linklib", errorMessage);
					return null;
				}

				List<ProductInfo> products = new ArrayList<ProductInfo>();

				// Each JSON entry becomes one ProductInfo; a single malformed entry discards the
				// whole list and fails the fetch.
				for (String thisResponse : skuDetails.getStringArrayList("DETAILS_LIST")) {
					try {
						SkuDetails thisDetail = new SkuDetails("inapp", thisResponse);
						products.add(new ProductInfo(thisDetail.getSku(), thisDetail.getPrice(), thisDetail.getTitle(),
								thisDetail.getDescription(), thisDetail.getPriceCurrencyCode(),
								thisDetail.getPriceAmountMicros()));
					} catch (JSONException e) {
						AimingLinkLogger.error("LinkLib", "Error occur", e);
						errorMessage = e.getMessage();
						return null;
					}
				}

				return products;
			}

			@Override
			protected void onPostExecute(List<ProductInfo> result) {
				deliverResult(result);
			}

			protected void deliverResult(List<ProductInfo> result) {
				// Null comes only from the failure returns in doInBackground; an empty list still
				// counts as success.
				if(result == null){
					callback.onFailure(
							AimingLinkBridgeResult.GOOGLE_PLAY_FETCH_STORE_PRODUCTS_FAILED
							, this.errorMessage);
					return;
				}
				callback.onSuccess(result);
			}
		}.execute();

	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		AimingLinkLogger.info("linklib", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		if(!isDisposed() && iabAgent.handleActivityResult(requestCode, resultCode, data)) {
			AimingLinkLogger.info("linklib", "onActivityResult handled by IabAgent.");
			handled = true;
		}
		return handled;
	}

	public void restorePurchases(final AimingLinkPurchaseBridge.StoreCallback callback) {
		iabAgent.queryInventory(new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (isDisposed()) {
					callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_IAB_DISPOSED, "iab disposed on storeRestore");
					return;
				}
				// Is it a failure?
				if (result.isFailure()) {
					callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_RESTORE_FAILED, "Failed to query inventory: " + result);
				} else {
					// Each owned purchase from the inventory is handed on for delivery before
					// success is reported; with none, success is reported alone.
					for(Purchase p :inventory.getAllPurchases()){
						purchaseListener.onResumeDelivery(new Delivery(p));
					}
					callback.onSuccess();
				}
			}
		});
	}
}
