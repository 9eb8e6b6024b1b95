/*
 * Fronts in-app purchasing for callers by keeping one purchase handler per Activity and forwarding
 * store operations to it. initialize must run first for an Activity: it checks the license key,
 * then either creates and sets up a handler or updates the listener of the existing one. Fetch,
 * purchase, restore and consume look up that handler and throw IllegalStateException if there is
 * none. onActivityResult forwards results to the Activity's handler, and onDestroy disposes of the
 * handler and drops it from the map.
 */
package com.norlanex.link.purchase.service;

import android.app.Activity;
import android.content.Intent;

import com.norlanex.link.common.AimingLinkBridgeResult;
import com.norlanex.link.purchase.LicenseKeyDecrypt;
import com.norlanex.link.purchase.flow.IabPurchaseHandler;
import com.norlanex.link.purchase.flow.InputAgeController;
import com.norlanex.link.purchase.flow.RestrictedProfileChecker;
import com.norlanex.link.purchase.inputage.InputAgeFactory;
import com.norlanex.link.purchase.model.Delivery;
import com.norlanex.link.purchase.model.ProductInfo;
import com.norlanex.link.purchase.util.Security;

import java.util.HashMap;
import java.util.List;

/**
 * <p>Purchase 機能のブリッジ</p>
 *
 * Activity ごとに課金ハンドラを保持し、ストア操作を委譲する。
 */
public class AimingLinkPurchaseBridge
{

    public interface StoreCallback
    {
        // success --
        void onSuccess();

        // failed --
        void onFailure(AimingLinkBridgeResult info, String error);
    }

    public interface InputAgeCallback
    {
        void onComplete(int year, int month);

        void onCancel();
    }

    /**
     * アプリ内課金処理のトランザクションリスナー。
     */
    public interface PurchaseTransactionListener
    {
        /**
         * 消化していない決済処理の復元処理。
         *
         * @param recovery 復元する配送データ
         */
        void onResumeDelivery(Delivery recovery);
    }

    public interface FetchStoreProductsCallback
    {

        void onSuccess(List<ProductInfo> productsInfo);

        void onFailure(AimingLinkBridgeResult info, String error);

    }

    private IabServiceFactory iabServiceFactory;
    /**
     * An entry exists from the first initialize for an Activity until onDestroy for that same
     * Activity.
     */
    private final HashMap<Activity, IabPurchaseHandler> handlers = new HashMap<Activity, IabPurchaseHandler>();

    private InputAgeFactory inputAgeFactory;

    /**
     * Shared guard for the store operations: a missing entry means initialize was never called for
     * this Activity or onDestroy has already removed it.
     */
    private IabPurchaseHandler requireHandler(Activity activity)
    {
        IabPurchaseHandler handler = handlers.get(activity);
        if (handler == null)
        {
            throw new IllegalStateException("You must call AimingLinkPurchase.initialize() at first.");
        }
        return handler;
    }

    private AimingLinkPurchaseBridge(InputAgeFactory factory, IabServiceFactory iabServiceFactory)
    {
        this.inputAgeFactory = factory;
        this.iabServiceFactory = iabServiceFactory;
    }

    public static AimingLinkPurchaseBridge createInstance()
    {
        return new AimingLinkPurchaseBridge(new InputAgeFactory(), new IabServiceFactoryImpl());
    }

    public void checkStoreAvailable(Activity context, StoreCallback callback)
    {
        // A new checker is created on every call, and its result goes to the given callback.
        new RestrictedProfileChecker().checkRestrictedProfile(context, callback);
    }

    public void inputAge(Activity activity, InputAgeCallback callback)
    {
        // Uses the controller from the flow package, passing it the injected factory; every call
        // builds a new controller.
        new InputAgeController(inputAgeFactory).showInputAge(activity, callback);
    }

    public void initialize(final Activity activity, String publicLicenseKey,
            PurchaseTransactionListener transactionListener, final StoreCallback callback)
    {
        try
        {
            // Decodes and parses the key only to validate it, and the parsed key is discarded. An
            // IllegalArgumentException reports an incorrect purchase config and returns before any
            // handler is created or changed.
            Security.generatePublicKey(LicenseKeyDecrypt.decodePublicLicenseKey(publicLicenseKey));
        }
        catch (IllegalArgumentException e)
        {
            callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_INCORRECT_PURCHASE_CONFIG, e.toString());
            return;
        }

        IabPurchaseHandler handler = handlers.get(activity);
        // First call for this Activity: the handler is created and stored, then setup starts and
        // reports its outcome to the callback.
        if (handler == null)
        {
            handler = new IabPurchaseHandler(activity, publicLicenseKey, iabServiceFactory, transactionListener);
            handlers.put(activity, handler);
            handler.startSetup(callback);
        }
        else
        {
            // Repeat call: only the transaction listener is swapped. Setup does not run again, the
            // callback is not invoked on this path, and the handler keeps the key it was created
            // with.
            handler.purchaseListener = transactionListener;
        }
    }

    public void fetchStoreProducts(Activity context, List<String> additionalSkuList, FetchStoreProductsCallback productsCallback) throws IllegalStateException
    {
        requireHandler(context).fetchProducts(additionalSkuList, productsCallback);
    }

    /**
     * 生成された {@link IabPurchaseHandler} に購入処理を依頼する。
     *
     * @param context Activity
     * @param productSku 商品 ID
     * @param userParam ユーザーパラメータ
     * @param callback {@link StoreCallback}
     */
    public void storePurchase(final Activity context, final String productSku, String userParam, final StoreCallback callback) throws IllegalStateException
    {
        requireHandler(context).launchPurchase(userParam, productSku, callback);
    }

    /**
     * 購入の復元を {@link IabPurchaseHandler} に依頼する。
     *
     * @param activity Activity
     * @param callback StoreCallback
     */
    public void storeRestore(Activity activity, StoreCallback callback) throws IllegalStateException
    {
        requireHandler(activity).restorePurchases(callback);
    }

    /**
     * 配送データの消費を {@link IabPurchaseHandler} に依頼する。
     *
     * @throws IllegalStateException
     *             {@link IabPurchaseHandler} を先に生成する必要がある
     */
    public void storeConsume(Activity activity, Delivery recovery, StoreCallback callback) throws IllegalStateException
    {
        requireHandler(activity).consumePurchase(recovery, callback);
    }

    public boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data)
    {
        IabPurchaseHandler handler = handlers.get(context);
        // Returns false when no handler exists for the Activity or when the handler does not
        // accept the result.
        return handler != null && handler.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean onDestroy(Activity context)
    {
        IabPurchaseHandler handler = handlers.get(context);
        if (handler != null)
        {
            handler.dispose();
            handlers.remove(context);
        }
        // True once no Activity has a handler left, including when this Activity never had one.
        return handlers.isEmpty();
    }
}
