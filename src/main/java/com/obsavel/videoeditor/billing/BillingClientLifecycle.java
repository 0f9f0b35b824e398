/*
 * Wraps a Google Play BillingClient in an Android lifecycle observer and reports every billing
 * outcome as a one-shot SingleLiveEvent for observers to read. create() builds and connects the
 * client with this object as both the purchase listener and the connection listener, so setup,
 * disconnect and purchase callbacks all come back here. The query and acknowledge methods check
 * that the client is ready, call it, pass each BillingResult through handleBillingError, then post
 * a BillingResource holding a success flag and a payload to the event for that product type.
 * create() must run before the public methods, because only create() assigns billingClient and
 * they dereference it.
 */
package com.obsavel.videoeditor.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import billingdata.BillingErrorType;
import billingdata.BillingResource;
import billingdata.ProductInfo;
import billingdata.PurchaseHistoryInfo;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.List;

/**
 * Lifecycle hooks: ON_CREATE connects and ON_DESTROY disconnects, so registering this observer on
 * a lifecycle drives the connection.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile BillingClientLifecycle INSTANCE;

    /**
     * Posted only after setup when the subscriptions feature check passes; otherwise setup ends
     * with no value posted.
     */
    public final SingleLiveEvent<Boolean> billingSetupResult = new SingleLiveEvent<>();
    /**
     * Carries onPurchasesUpdated results: (true, list) only when the response is OK and the list
     * is non-null, otherwise (false, null).
     */
    public final SingleLiveEvent<BillingResource<List<Purchase>>> purchaseUpdates = new SingleLiveEvent<>();
    /**
     * Acknowledge outcomes are split by the isInApp flag passed to acknowledgePurchase; a failure
     * carries a null purchase.
     */
    public final SingleLiveEvent<BillingResource<Purchase>> inAppAcknowledgeResult = new SingleLiveEvent<>();
    public final SingleLiveEvent<BillingResource<Purchase>> subsAcknowledgeResult = new SingleLiveEvent<>();

    /**
     * Owned purchases from the synchronous queryInAppPurchases and querySubsPurchases calls, one
     * event per type.
     */
    public final SingleLiveEvent<BillingResource<List<Purchase>>> inAppPurchases = new SingleLiveEvent<>();
    public final SingleLiveEvent<BillingResource<List<Purchase>>> subsPurchases = new SingleLiveEvent<>();

    /**
     * One event serves both in-app and subscription history; the skuType stored in
     * PurchaseHistoryInfo tells them apart.
     */
    public final SingleLiveEvent<BillingResource<PurchaseHistoryInfo>> purchaseHistory = new SingleLiveEvent<>();

    /**
     * A single failing result can post twice here: ERROR first, then a more specific type from
     * handleBillingError.
     */
    public final SingleLiveEvent<BillingErrorType> billingError = new SingleLiveEvent<>();

    /**
     * 订阅商品详情
     */
    public final SingleLiveEvent<BillingResource<List<SkuDetails>>> subsSkuDetails = new SingleLiveEvent<>();
    /**
     * The forced variants get the same query results as the plain events; querySkuDetails' forced
     * flag picks which one is posted, so callers can observe the two kinds of request separately.
     */
    public final SingleLiveEvent<BillingResource<List<SkuDetails>>> subsSkuDetailsForced = new SingleLiveEvent<>();
    /**
     * 商品详情信息
     */
    public final SingleLiveEvent<BillingResource<List<SkuDetails>>> inAppSkuDetails = new SingleLiveEvent<>();
    public final SingleLiveEvent<BillingResource<List<SkuDetails>>> inAppSkuDetailsForced = new SingleLiveEvent<>();

    /**
     * Replaced with a new instance on every create() call, including reconnects triggered by
     * onBillingServiceDisconnected.
     */
    private BillingClient billingClient;
    Context context;

    public BillingClientLifecycle(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: only the first call's context is used, and later calls return the
     * existing instance whatever context they pass.
     */
    public static BillingClientLifecycle getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 是否SDK被google服务支持
     */
    private boolean isFeatureSupported(String type) {
        // Returns false when the client has not been built, is not ready, or reports a non-OK code
        // for the feature type.
        boolean isFeatureSupported = false;

        if (billingClient == null) {
            return isFeatureSupported;
        }

        if (!billingClient.isReady()) {
            Log.e("BillingLifecycle", "queryPurchases: BillingClient is not ready");
            isFeatureSupported = false;
        } else if (billingClient.isFeatureSupported(type).getResponseCode() != BillingResponseCode.OK) {
            isFeatureSupported = false;
        } else {
            isFeatureSupported = true;
        }
        return isFeatureSupported;
    }

    /**
     * Bounds reconnects from onBillingServiceDisconnected to three; nothing in this class resets
     * it, so the limit covers the object's whole lifetime.
     */
    private int retryCount = 0;

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d("BillingLifecycle", "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // The check runs before the response code is examined, so when it fails observers of
        // billingSetupResult receive nothing at all.
        if (!isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)) {
            return;
        }
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            billingSetupResult.postValue(true);
        } else {
            billingSetupResult.postValue(false);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("BillingLifecycle", "onBillingServiceDisconnected");
        // Disconnects one to three each rebuild and reconnect the client; from the fourth on, the
        // disconnect is only logged.
        if(retryCount < 3){
            create();
            retryCount++;
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.e("BillingLifecycle", "onPurchasesUpdated: null BillingResult");
            return;
        }

        // Error events are posted before purchaseUpdates, so error observers get the failure
        // before the purchase result arrives.
        handleBillingError(billingResult);

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // An OK response with no purchase list counts as a failure.
            if (purchases == null) {
                purchaseUpdates.postValue(new BillingResource<>(false, null));
            } else {
                purchaseUpdates.postValue(new BillingResource<>(true, purchases));
            }
        } else {
            purchaseUpdates.postValue(new BillingResource<>(false, null));
        }
    }

    /**
     * 连接GOOGLE CLIENT
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d("BillingLifecycle", "ON_CREATE");
        // setListener(this) routes purchase updates to onPurchasesUpdated on this object.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases().build();

        // Start the setup of Billing Client
        if (!billingClient.isReady()) {
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            // Passing this makes the library report back through onBillingSetupFinished or
            // onBillingServiceDisconnected.
            billingClient.startConnection(this);
        }
    }

    /**
     * 断开GOOGLE CLIENT
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d("BillingLifecycle", "ON_DESTROY");
        if (billingClient.isReady()) {
            Log.d("BillingLifecycle", "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    /**
     * Acknowledges by purchase token; the result arrives asynchronously on the in-app or
     * subscription event chosen by isInApp, and nothing is posted when the client is not ready.
     */
    public void acknowledgePurchase(final Purchase purchase, final boolean isInApp) {
        if (!billingClient.isReady()) {
            Log.e("BillingLifecycle", "queryPurchases: BillingClient is not ready");
            return;
        }

        Log.d("BillingLifecycle", "acknowledgePurchase");
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // The callback captures purchase and isInApp, so the success event can return the same
        // Purchase object to the caller.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            handleBillingError(billingResult);
            Log.d("BillingLifecycle", "acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                if (isInApp) {
                    inAppAcknowledgeResult.postValue(new BillingResource<>(true, purchase));
                } else {
                    subsAcknowledgeResult.postValue(new BillingResource<>(true, purchase));
                }
            } else {
                if (isInApp) {
                    inAppAcknowledgeResult.postValue(new BillingResource<>(false, null));
                } else {
                    subsAcknowledgeResult.postValue(new BillingResource<>(false, null));
                }
            }

        });


    }

    /**
     * Logs every result, OK included. A non-OK code always posts ERROR, then the switch may post a
     * more specific type: for example code 1 posts ERROR then USER_CANCELED, code 3 falls to
     * default and posts ERROR then FAIL, and codes -1 and 7 post only ERROR.
     */
    public void handleBillingError(@NonNull BillingResult billingResult) {
        Log.e("BillingLifecycle", "code:" + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            billingError.postValue(BillingErrorType.ERROR);
            switch (billingResult.getResponseCode()) {
                case -2:
                    billingError.postValue(BillingErrorType.NOT_SUPPORTED);
                    break;
                case -1:
                    break;
                case 1:
                    billingError.postValue(BillingErrorType.USER_CANCELED);
                    break;
                case 7:
                    // Item already owned: no further error state is posted
                    break;
                default:
                    billingError.postValue(BillingErrorType.FAIL);
                    break;

            }
        }

    }

    /**
     * Returns the library's response code straight to the caller instead of posting it; the
     * purchase itself is reported later through onPurchasesUpdated. The readiness check only logs,
     * and the launch goes ahead either way.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!billingClient.isReady()) {
            Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready");
        }
        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        int responseCode = billingResult.getResponseCode();
        Log.d("BillingLifecycle", "launchBillingFlow: BillingResponse " + responseCode + " " + billingResult.getDebugMessage());
        return responseCode;
    }

    public void queryInAppPurchases() {
        if (!billingClient.isReady()) {
            Log.e("BillingLifecycle", "queryPurchases: BillingClient is not ready");
            return;
        }
        Log.d("BillingLifecycle", "queryPurchases: InAPP");
        // Synchronous call, so the event is posted before this method returns.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(SkuType.INAPP);
        handleBillingError(purchasesResult.getBillingResult());
        // A non-OK code and a null list both post the same (false, null).
        if (purchasesResult.getResponseCode() != BillingResponseCode.OK) {
            inAppPurchases.postValue(new BillingResource<>(false, null));
        } else if (purchasesResult.getPurchasesList() == null) {
            inAppPurchases.postValue(new BillingResource<>(false, null));
        } else {
            inAppPurchases.postValue(new BillingResource<>(true, purchasesResult.getPurchasesList()));
        }
    }

    /**
     * Fixes the type to INAPP; results arrive on purchaseHistory.
     */
    public void queryInAppPurchaseHistory(List<ProductInfo> productList) {
        queryPurchaseHistory(SkuType.INAPP, productList);
    }

    /**
     * Fixes the type to SUBS; results arrive on the same purchaseHistory event as in-app history.
     */
    public void querySubsPurchaseHistory(List<ProductInfo> productList) {
        queryPurchaseHistory(SkuType.SUBS, productList);
    }

    /**
     * 查询历史购买记录
     */
    private void queryPurchaseHistory(final String skuType, List<ProductInfo> productList) {
        if (!billingClient.isReady()) {
            Log.e("BillingLifecycle", "queryPurchases: BillingClient is not ready");
            return;
        }

        // Asynchronous; productList is passed through unchanged into PurchaseHistoryInfo, and the
        // record list may be null even when the code is OK.
        billingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                handleBillingError(billingResult);
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    purchaseHistory.postValue(new BillingResource<>(true, new PurchaseHistoryInfo(skuType, list, productList)));
                } else {
                    purchaseHistory.postValue(new BillingResource<>(false, null));
                }
            }
        });

    }

    /**
     * skuType picks the event family and forced picks the plain or forced variant; for a type
     * other than INAPP or SUBS the query still runs but onSkuDetailsResponse posts nothing.
     */
    public void querySkuDetails(final List<String> skuList, final boolean forced, final String skuType) {
        if (!billingClient.isReady()) {
            Log.e("BillingLifecycle", "queryPurchases: BillingClient is not ready");
            return;
        }

        Log.d("BillingLifecycle", "querySkuDetails " + " SUB");
        SkuDetailsParams params = SkuDetailsParams
                .newBuilder()
                .setType(skuType)
                .setSkusList(skuList)
                .build();
        billingClient.querySkuDetailsAsync(params,
                (billingResult, skuDetailsList) -> onSkuDetailsResponse(skuType, forced, billingResult, skuDetailsList));
    }

    /**
     * Same flow as queryInAppPurchases, posting to subsPurchases instead.
     */
    public void querySubsPurchases() {
        if (!billingClient.isReady()) {
            Log.e("BillingLifecycle", "queryPurchases: BillingClient is not ready");
            return;
        }
        Log.d("BillingLifecycle", "queryPurchases: SUBS");
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(SkuType.SUBS);
        handleBillingError(purchasesResult.getBillingResult());
        if (purchasesResult.getResponseCode() != BillingResponseCode.OK) {
            subsPurchases.postValue(new BillingResource<>(false, null));
        } else if (purchasesResult.getPurchasesList() == null) {
            subsPurchases.postValue(new BillingResource<>(false, null));
        } else {
            subsPurchases.postValue(new BillingResource<>(true, purchasesResult.getPurchasesList()));
        }
    }

    private void onSkuDetailsResponse(String skuType, boolean forced, BillingResult billingResult,
                                      List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
        Log.d("BillingLifecycle", "onSkuDetailsResponse");
        if (billingResult == null) {
            Log.e("BillingLifecycle", "onSkuDetailsResponse: null BillingResult");
            return;
        }

        //判断是否有错误信息
        handleBillingError(billingResult);

        // Success needs both an OK code and a non-null list; for example, OK with a null list
        // posts (false, null).
        final boolean success = billingResult.getResponseCode() == BillingResponseCode.OK && skuDetailsList != null;
        switch (skuType) {
            case SkuType.INAPP:
                if (forced) {
                    inAppSkuDetailsForced.postValue(new BillingResource<>(success, success ? skuDetailsList : null));
                } else {
                    inAppSkuDetails.postValue(new BillingResource<>(success, success ? skuDetailsList : null));
                }
                break;
            case SkuType.SUBS:
                if (forced) {
                    subsSkuDetailsForced.postValue(new BillingResource<>(success, success ? skuDetailsList : null));
                } else {
                    subsSkuDetails.postValue(new BillingResource<>(success, success ? skuDetailsList : null));
                }
                break;
            // Results for an unrecognised type are dropped after error handling.
            default:
                break;
        }
    }

}
