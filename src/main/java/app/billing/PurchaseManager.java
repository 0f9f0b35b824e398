/*
 * Wraps a billing backend reached through DebugConfig as a lazily created singleton. The
 * constructor fills the local SKU list and then configures DebugConfig with the application
 * context, a statistics UUID and the channel "googleplay", and registers a tracker and a product
 * type resolver, so this setup has run before getInstance returns. findProduct, queryPurchases and
 * queryPurchaseAsync each delegate to DebugConfig and turn its results into ProductInfo objects or
 * callback calls, with purchase results posted to the activity's UI thread. resetInstance drops
 * the singleton, so the next getInstance repeats the whole setup.
 */
package app.billing;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.videoeditor.VideoEditorApplication;

import app.common.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.PurchaseHolder;

import payment.DebugConfig;

import model.PeriodUnit;
import model.ProductInfo;

public class  PurchaseManager
{
    /**
     * Set by getInstance and cleared by resetInstance.
     */
    private static PurchaseManager instance = null;

    private  final String tag = "GooglePurchaseUtil";
    /**
     * Raw list of SKU strings; initProducts appends to it, so every call adds the same four
     * entries again.
     */
    private  ArrayList products = new ArrayList();
    private  boolean ready = true;


    private PurchaseManager()
    {
        // Takes the application singleton rather than a caller's context, so the manager can be
        // built from any code path once the application object exists.
        initProducts(VideoEditorApplication.getInstance());

        DebugConfig.init(VideoEditorApplication.getInstance(),
                EnjoyStaInternal.getInstance().getUuid(false),
                "googleplay",
                false
        );
        DebugConfig.setPurchaseTracker(PurchaseTracker.Companion.getInstance());
        DebugConfig.setProductTypeResolver(ProductTypeResolver.Companion.getInstance());
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each running
     * the constructor and its DebugConfig setup.
     */
    public static PurchaseManager getInstance()
    {
        if (instance == null)
        {
            synchronized (PurchaseManager.class)
            {
                if (instance == null)
                {
                    instance = new PurchaseManager();
                }
            }
        }
        return instance;
    }


    /**
     * Picks the product type from the SKU text: any id containing "permanent" is looked up as a
     * one-time "inapp" product, and everything else as "subs", so the yearly SKU goes to subs. A
     * null skuId throws at the contains call.
     */
    public ProductInfo findProduct(String skuId)
    {
        ProductInfo productInfo;
        if (skuId.contains("permanent"))
        {
            productInfo = DebugConfig.getProductInfo(skuId, "inapp", true);
        } else
        {
            productInfo = DebugConfig.getProductInfo(skuId, "subs", true);
        }

        // On a miss it asks DebugConfig to reload products and returns a placeholder with empty
        // strings, zero price and a one-day period, so callers get a non-null object.
        if (productInfo == null)
        {
            DebugConfig.reloadProducts();
            productInfo = new ProductInfo(
                    "", "", "", "", 0L, "",
                    PeriodUnit.DAY, 1, "", null
            );
        }
        return productInfo;
    }

    public ArrayList getProducts()
    {
        return this.products;
    }

    /**
     * Appends the two subscription SKUs and two one-time SKUs; the null check recreates the list
     * if the field was cleared.
     */
    public void initProducts(Context context)
    {
        List<? extends String> skuList = Arrays.asList(new String[]{
                SubscriptionSkus.yearlySku,
                SubscriptionSkus.monthlySku,
                "tapslide.remove.watermark",
                "tapslide.full.music.access"
        });
        if (this.products == null)
        {
            this.products = new ArrayList();
        }
        this.products.addAll(skuList);
    }


    /**
     * Reports only the first holder in DebugConfig's purchase list; an empty list triggers
     * onNoPurchase. A null callback is accepted and the lookup still runs.
     */
    public void queryPurchases(PurchaseQueryCallback queryCallback)
    {
        ArrayList purchases = DebugConfig.getPurchases();
        Purchase purchase;
        if (purchases.isEmpty())
        {
            if (queryCallback != null)
            {
                queryCallback.onNoPurchase();
            }
            return;
        }
        purchase = (Purchase) ((PurchaseHolder) purchases.get(0)).getPurchase();
        if (queryCallback != null)
        {
            queryCallback.onPurchaseFound(purchase);
        }
    }


    /**
     * Starts a subscription purchase flow for skuId on a worker from a one-thread pool, passing
     * the activity to DebugConfig through a WeakReference.
     */
    public void queryPurchaseAsync(final AppCompatActivity activity, final String skuId, final ResultCallback resultCallback)
    {
        ThreadUtil.getThreadPool(1).execute(new Runnable()
        {
            @Override
            public void run()
            {
                DebugConfig.launchPurchase(new WeakReference(activity), skuId, "subs", (code, message, data) ->
                {
                    // Code 0 means success: the callback gets the SKU as the product id, posted to
                    // the UI thread.
                    if (code == 0)
                    {
                        ResultCallback resultCallback2 = resultCallback;
                        if (resultCallback2 != null)
                        {
                            activity.runOnUiThread(() -> notifyPurchased(resultCallback, skuId));
                            return;
                        }
                        return;
                    }
                    // -2 is reported without notifying the callback
                    if (code != -2 && resultCallback != null)
                    {
                        // Every other code reports failure, with the SKU passed as the error
                        // message.
                        activity.runOnUiThread(() -> notifyFailed(resultCallback, skuId));

                    }
                });
            }

        });

    }

    /**
     * Clears the singleton without tearing anything down; the next getInstance builds a new
     * manager and calls DebugConfig.init again.
     */
    public static void resetInstance()
    {
        if (instance != null)
        {
            instance = null;
        }
    }
    public interface ResultCallback
    {
        void onSuccess(String productId, String orderId, long purchaseTime, String purchaseToken);
        void onError(String message);
    }
    /**
     * Fills only productId; the order id and token are empty and the purchase time is zero.
     */
    private static void notifyPurchased(ResultCallback callback, String key)
    {
        callback.onSuccess(key, "", 0L, "");
    }

    /**
     * The SKU itself becomes the error text, not a description of the failure.
     */
    private static void notifyFailed(ResultCallback callback, String key)
    {
        callback.onError(key);
    }



}
