/*
 * Subscription screen that removes ads: it offers a monthly and a yearly Google Play subscription,
 * restores an earlier one, and shows the owned state. onCreate binds the views, then initBilling
 * subscribes to the shared BillingClientLifecycle's streams for setup, offers, owned subscriptions
 * and purchase updates before adding the client as a lifecycle observer. Results arriving on those
 * streams drive updatePrices, onRestoreFinished, onPurchaseSuccess and onPurchaseFailed. The
 * subscribed flag in AppPreferences and a HiddenButtonEventData event on EventBus carry the
 * outcome to the rest of the app.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.common.AppPreferences;
import app.common.Logger;
import app.common.ToastUtil;
import app.dialog.CustomDialog;

import billingdata.BillingResource;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dradelor.component.base.BaseActivity;
import com.obsavel.tapslide.R;
import com.obsavel.tapslide.databinding.ActivityGooglePurchaseListsBinding;
import com.obsavel.videoeditor.billing.BillingClientLifecycle;
import com.obsavel.videoeditor.event.HiddenButtonEventData;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tracking.AdEventTracker;

/**
 * 付费去广告界面
 */
public class GooglePayListActivity extends BaseActivity {

    private static final String TAG = GooglePayListActivity.class.getSimpleName();
    private Context context;
    private BillingClientLifecycle billing;
    /**
     * Follows the latest setup result. purchase and restorePurchase check it first and show the
     * connection dialog when it is false.
     */
    private boolean billingReady = false;
    /**
     * SkuDetails keyed by sku. The offers stream fills it, and updatePrices and purchase read it.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private boolean hasFocused = false;
    ImageView btnBack;
    TextView btnRestore;
    TextView tvVipState;
    TextView tvExpireDate;
    RelativeLayout rlTop;
    AppCompatTextView btnPurchaseMonth;
    AppCompatTextView btnPurchaseYear;
    RelativeLayout rlBtnPurchaseYear;
    ImageView ivAnim;
    AppCompatTextView tvPerYearDes;
    LinearLayout rlBottom;
    ProgressBar loadingProgress;
    private ProgressDialog progressDialog;
    private AnimationDrawable animationDrawable;
    SkuDetails yearlyProduct;
    SkuDetails monthlyProduct;

    private Dialog dialog;
    /**
     * The two subscription ids this screen deals with. The query, ownedSku, the price texts, the
     * buttons and the success report all compare against them.
     */
    private String monthSku = "tapslide.month.3";
    private String yearSku = "tapslide.year.3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityGooglePurchaseListsBinding binding = ActivityGooglePurchaseListsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        bindViews(binding);
        context = this;
        initBilling();
        initPage();
    }

    private void bindViews(ActivityGooglePurchaseListsBinding binding) {
        btnBack = binding.btnBack;
        btnRestore = binding.btnRestore;
        tvVipState = binding.tvVipState;
        tvExpireDate = binding.tvExpireDate;
        btnPurchaseMonth = binding.btnPurchaseMonth;
        btnPurchaseYear = binding.btnPurchaseYear;
        rlBtnPurchaseYear = binding.rlBtnPurchaseYear;
        tvPerYearDes = binding.tvPerYearDes;
        rlBottom = binding.rlBottom;
        loadingProgress = binding.loadingProgress;
        // All five clickable views share onViewClicked, which switches on the view id.
        for (View v : new View[]{btnBack, btnRestore, btnPurchaseMonth, rlBtnPurchaseYear, binding.llVipTermPrivacy}) {
            v.setOnClickListener(this::onViewClicked);
        }
    }

    /**
     * Connects to Google Play for the lifetime of the screen; offers and owned subscriptions
     * come back through the client's streams.
     */
    private void initBilling() {
        billing = BillingClientLifecycle.getInstance(getApplicationContext());
        billing.billingSetupResult.observe(this, ready -> {
            billingReady = ready;
            if (ready) {
                // Each successful setup queries the offers for both ids as subscriptions and
                // re-reads the owned subscriptions. That owned-subscription result reaches
                // onRestoreFinished while no progress dialog is showing.
                billing.querySkuDetails(Arrays.asList(monthSku, yearSku), false, BillingClient.SkuType.SUBS);
                billing.querySubsPurchases();
            }
        });
        billing.subsSkuDetails.observe(this, result -> {
            if (result.success) {
                for (SkuDetails details : result.data) {
                    skuDetailsMap.put(details.getSku(), details);
                }
            }
            // Prices refresh even when the query failed, so missing offers keep their "----"
            // placeholders.
            updatePrices();
        });
        // An owned sku counts as success; null means none of this screen's skus is owned.
        billing.subsPurchases.observe(this, result -> onRestoreFinished(ownedSku(result), ownedSku(result) != null));
        billing.purchaseUpdates.observe(this, result -> {
            String sku = ownedSku(result);
            if (sku != null) {
                onPurchaseSuccess(sku);
                // Once one of this screen's skus is owned, any purchases not yet acknowledged are
                // acknowledged here.
                for (Purchase purchase : result.data) {
                    if (!purchase.isAcknowledged()) {
                        billing.acknowledgePurchase(purchase, false);
                    }
                }
            } else {
                // Any update without an owned sku, including a failed result, clears the
                // subscribed flag and shows the offers again.
                EventBus.getDefault().post(new HiddenButtonEventData(false));
                AppPreferences.setGooglePlaySub(context, false);
                onPurchaseFailed(null);
            }
        });
        // Registered last, so from here on it follows this screen's lifecycle with all four
        // streams already observed.
        getLifecycle().addObserver(billing);
    }

    /**
     * The first of this screen's skus that a purchased (not pending) purchase holds, or null.
     */
    private String ownedSku(BillingResource<List<Purchase>> result) {
        if (result.success) {
            for (Purchase purchase : result.data) {
                // Pending purchases and other non-purchased states are skipped, so a pending
                // purchase counts as not owned.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // Returns the first matching sku; skus of other products are ignored. For example,
                // a purchase holding only the yearly id returns yearSku.
                for (String sku : purchase.getSkus()) {
                    if (sku.equals(monthSku) || sku.equals(yearSku)) {
                        return sku;
                    }
                }
            }
        }
        return null;
    }

    private void initPage() {
        // Runs before any offers arrive, so it first shows the "----" placeholders, or the
        // purchased state if the stored flag is already set.
        updatePrices();
        AdEventTracker.getInstance(context).track("VIP_SHOW");
        AdEventTracker.getInstance(context).logEvent("SUB_SHOW", "订阅展示");
    }

    /**
     * 恢复内购
     */
    private void restorePurchase() {
        if (billingReady) {
            // A showing progress dialog marks a restore the user started. onRestoreFinished
            // reports a result only while that dialog is showing, or when something is owned.
            progressDialog = ProgressDialog.show(context, "", getString(R.string.remove_ads_checking));
            billing.querySubsPurchases();
        } else {
            showVipDialog();
        }
    }

    private void onRestoreFinished(String sku, boolean success) {
        // After a tapped restore, the dialog is dismissed and both outcomes go on to the flag, the
        // event and the toast. With no dialog showing, only success goes on. For example, opening
        // the screen while the monthly plan is owned hides the offers and shows the success toast.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else if (!success) {
            // The check made on opening: nothing owned leaves the offers as they are.
            return;
        }
        Logger.debug(TAG, "restoreSuc:" + sku);
        // The stored flag and the event follow the result, so a failed tapped restore also clears
        // a previously saved subscription.
        AppPreferences.setGooglePlaySub(context, success);
        EventBus.getDefault().post(new HiddenButtonEventData(success));
        if (success) {
            showPurchasedState();
            ToastUtil.showMessage(getString(R.string.remove_ads_checking_succeed), -1, 1);
        } else {
            onPurchaseFailed(null);
            ToastUtil.showMessage(getString(R.string.remove_ads_checking_failed), -1, 1);
        }
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示弹窗
     */
    private void showVipDialog() {
        if (dialog == null) {
            dialog = new CustomDialog(context, R.layout.dialog_tips_google_conn_fail);
        }
        dialog.show();
    }

    /**
     * 已经购买
     */
    private void showPurchasedState() {
        rlBottom.setVisibility(View.GONE);
        tvVipState.setText(getString(R.string.remove_ads_purchased));
        tvExpireDate.setVisibility(View.GONE);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();

                break;
            case R.id.btn_purchase_month:
                // Empty ids are guarded here before purchase is called. The tracking event is
                // logged after purchase even when purchase only shows the connection dialog.
                if (TextUtils.isEmpty(monthSku)) {
                    return;
                }
                purchase(monthSku);

                AdEventTracker.getInstance(context).logEvent("SUB_CLICK_MONTH", "订阅点击月");

                break;
            case R.id.rl_btn_purchase_year:
                if (TextUtils.isEmpty(yearSku)) {
                    return;
                }
                purchase(yearSku);

                AdEventTracker.getInstance(context).logEvent("SUB_CLICK_YEAR", "订阅点击年");

                break;
            case R.id.btn_restore:
                restorePurchase();
                break;
            case R.id.ll_vip_term_privacy:
                Intent intent = new Intent();
                intent.setClass(context, SettingTermsPrivacyActivity.class);
                startActivity(intent);
                break;
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void updatePrices() {

        if (loadingProgress != null && loadingProgress.getVisibility() != View.VISIBLE) {
            loadingProgress.setVisibility(View.VISIBLE);
        }

        if (skuDetailsMap == null) {
            if (loadingProgress != null) {
                loadingProgress.setVisibility(View.INVISIBLE);
            }
            return;
        }

        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.INVISIBLE);
        }

        yearlyProduct = skuDetailsMap.get(yearSku);
        if (yearlyProduct != null) {
            // The yearly button shows a fixed string; the yearly price goes into tvPerYearDes
            // through string_vip_buy_year_des.
            btnPurchaseYear.setText(getResources().getString(R.string.string_vip_keep_try));
            tvPerYearDes.setText(String.format(getString(R.string.string_vip_buy_year_des), yearlyProduct.getPrice()));
        } else {
            // A missing offer, as before the query returns, shows "----" in both yearly texts.
            btnPurchaseYear.setText("----");
            tvPerYearDes.setText("----");

        }

        monthlyProduct = skuDetailsMap.get(monthSku);
        if (monthlyProduct != null) {
            // The monthly price is formatted into vip_one_month on the button itself.
            btnPurchaseMonth.setText(String.format(getString(R.string.vip_one_month), monthlyProduct.getPrice()));
        } else {
            btnPurchaseMonth.setText("----");
        }

        // Checked last, so a saved subscription hides the offers whatever the prices are.
        if (AppPreferences.getGooglePlaySub(context)) {
            showPurchasedState();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocused) {
            hasFocused = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable = null;
        }
    }

    /**
     * 购买失败
     * @param error
     */
    private void onPurchaseFailed(String error) {
        Logger.debug(TAG, "purchaseFailed:" + error);
        // Clears the stored flag and shows the offers, status text and expiry text again. The
        // error is only logged, and every caller here passes null.
        AppPreferences.setGooglePlaySub(context, false);
        rlBottom.setVisibility(View.VISIBLE);
        tvVipState.setText(getString(R.string.tabslide_vip));
        tvExpireDate.setVisibility(View.VISIBLE);
    }

    /**
     * 请求购买
     * @param sku
     */
    private void purchase(final String sku) {
        SkuDetails details = skuDetailsMap.get(sku);
        // Without a ready client or loaded details for this sku, the connection-failure dialog
        // shows instead. Tapping a plan before its offer has loaded is one such case.
        if (!billingReady || details == null) {
            showVipDialog();
            return;
        }
        // The outcome comes back through the purchaseUpdates stream observed in initBilling, not
        // from this call.
        billing.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }

    private void onPurchaseSuccess(String sku) {
        ToastUtil.showMessage("成功", -1, 1);
        // Saves the flag and posts HiddenButtonEventData(true), the same pair a successful restore
        // writes. It then shows the purchased state and reports the sku.
        AppPreferences.setGooglePlaySub(context, true);
        EventBus.getDefault().post(new HiddenButtonEventData(true));
        showPurchasedState();
        reportSubscribeSuccess(sku);
    }

    private void reportSubscribeSuccess(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return;
        }
        if (sku.equals(yearSku)) {
            AdEventTracker.getInstance(context).logEvent("SUB_SUC_YEAR", "订阅成功年");
        } else if (sku.equals(monthSku)) {
            AdEventTracker.getInstance(context).logEvent("SUB_SUC_MONTH", "订阅成功月");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
