package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.n;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.event.HiddenButtonEventData;
import com.obsavel.videoeditor.statistics.Analytics;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DateUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.RenderCleaner;

import org.greenrobot.eventbus.c_2;

import pay.google.billing.core.BillingManager;

/**
 * 付费去广告界面
 */
public class GooglePayListActivity extends BaseActivity {

    private static final String TAG = GooglePayListActivity.class.getSimpleName();
    private Context context;
    private Unbinder unbinder;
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
    n yearlyProduct;
    n monthlyProduct;

    private Dialog dialog;
    private String monthSku = "tapslide.month.3";
    private String yearSku = "tapslide.year.3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_purchase_lists);
        unbinder = ButterKnife.a(this);
        context = this;
        initPage();
    }

    private void initPage() {
        updatePrices();
        RenderCleaner.onEvent("VIP_SHOW");
        Analytics.getInstance(context).logEvent("SUB_SHOW", "订阅展示");
    }

    /**
     * 恢复内购
     */
    private void restorePurchase() {
        if (NetworkUtil.isNetworkConnected(context) && VideoEditorApplication.isBillingSupported()) {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.remove_ads_checking));
            BillingManager.getInstance().restorePurchases(this, null, new BillingManager.RestoreListener() {

                @Override
                public void onRestoreFinished(String sku, boolean success) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    LogUtil.debug(TAG, "restoreSuc:" + sku);
                    AppSettings.setVipPurchased(context, Boolean.valueOf(success));
                    c_2.b().a(new HiddenButtonEventData(success));
                    if (success) {
                        showPurchasedState();
                        ToastUtil.show(getString(R.string.remove_ads_checking_succeed), 1);
                    } else {
                        onPurchaseFailed(null);
                        ToastUtil.show(getString(R.string.remove_ads_checking_failed), 1);
                    }
                    if (loadingProgress != null) {
                        loadingProgress.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            showVipDialog();
        }
    }

    /**
     * 显示弹窗
     */
    private void showVipDialog() {
        if (dialog == null) {
            dialog = DialogUtil.createVipDialog(context, true, null, null, null);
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
                if (TextUtils.isEmpty(monthSku)) {
                    return;
                }
                purchase(monthSku);

                Analytics.getInstance(context).logEvent("SUB_CLICK_MONTH", "订阅点击月");

                break;
            case R.id.rl_btn_purchase_year:
                if (TextUtils.isEmpty(yearSku)) {
                    return;
                }
                purchase(yearSku);

                Analytics.getInstance(context).logEvent("SUB_CLICK_YEAR", "订阅点击年");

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

        if (BillingManager.getInstance().getSkuDetailsMap() == null
                || BillingManager.getInstance().getSkuDetailsMap() == null) {
            if (loadingProgress != null) {
                loadingProgress.setVisibility(View.INVISIBLE);
            }
            return;
        }

        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.INVISIBLE);
        }

        yearlyProduct = (n) BillingManager.getInstance().getSkuDetailsMap().get(yearSku);
        if (yearlyProduct != null) {
            btnPurchaseYear.setText(getResources().getString(R.string.string_vip_keep_try));
            tvPerYearDes.setText(String.format(getString(R.string.string_vip_buy_year_des), yearlyProduct.a()));
        } else {
            btnPurchaseYear.setText("----");
            tvPerYearDes.setText("----");

        }

        monthlyProduct = (n) BillingManager.getInstance().getSkuDetailsMap().get(monthSku);
        if (monthlyProduct != null) {
            btnPurchaseMonth.setText(String.format(getString(R.string.vip_one_month), monthlyProduct.a()));
        } else {
            btnPurchaseMonth.setText("----");
        }

        if (VideoEditorApplication.getInstance().isVip()) {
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
        if (unbinder != null) {
            unbinder.a();
        }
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
        LogUtil.debug(TAG, "purchaseFailed:" + error);
        AppSettings.setVipPurchased(context, false);
        rlBottom.setVisibility(View.VISIBLE);
        tvVipState.setText(getString(R.string.tabslide_vip));
        tvExpireDate.setVisibility(View.VISIBLE);
    }

    /**
     * 请求购买
     * @param sku
     */
    private void purchase(final String sku) {
        BillingManager.getInstance().purchase(this, sku, new BillingManager.PurchaseListener() {

            @Override
            public void onPurchaseSuccess(String purchasedSku, String id, long purchaseTime, String signature) {
                ToastUtil.show("成功", 1);
                AppSettings.setVipPurchased(context, true);
                c_2.b().a(new HiddenButtonEventData(true));
                showPurchasedState();
                reportSubscribeSuccess(sku);
            }

            @Override
            public void onPurchaseFailed(String error) {
                c_2.b().a(new HiddenButtonEventData(false));
                AppSettings.setVipPurchased(context, false);
                GooglePayListActivity.this.onPurchaseFailed(error);
            }
        });
    }

    private void reportSubscribeSuccess(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return;
        }
        if (sku.equals(yearSku)) {
            Analytics.getInstance(context).logEvent("SUB_SUC_YEAR", "订阅成功年");
        } else if (sku.equals(monthSku)) {
            Analytics.getInstance(context).logEvent("SUB_SUC_MONTH", "订阅成功月");
        }
    }

    @Override
    public void onBackPressed() {
        try {
            int sec = AppSettings.getBackDialogSwitch(this);
            if (!VideoEditorApplication.getInstance().isVip()) {
                if (sec == 1) {
                    String strTodayDate = DateUtil.formatDate(System.currentTimeMillis() / 1000L);
                    if (!strTodayDate.equals(AppSettings.getBackDialogDate(context))
                            || AppSettings.getBackDialogShown(context) == 0) {
                        DialogUtil.showRetainDialog(tvPerYearDes.getText().toString(), this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextUtils.isEmpty(yearSku)) {
                                    return;
                                }
                                purchase(yearSku);
                            }
                        });
                        AppSettings.setBackDialogDate(context, strTodayDate);
                        AppSettings.setBackDialogShown(context, 1);
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
