/*
 * Puts HomeFragment into the content view on first creation only, starts ad loading through
 * AdsViewModel, and listens for the in-app broadcast that asks for the GDPR notice. showGdprDialog
 * is the single entry for both that broadcast and the check in onCreate, and gdprDialog keeps it
 * to one dialog at a time. The app-open ad is tried on every onStart, so also on returns from
 * other screens. The public static fields are flags shared with other screens.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.dradelor.component.base.BaseActivity;
import com.obsavel.videoeditor.ads.AdmobOpenAdForHome;
import com.obsavel.videoeditor.ads.AdsViewModel;
import com.obsavel.videoeditor.ads.utils.AdsShowLogicUtil;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.mvvm.ui.fragment.HomeFragment;

import app.common.AppPreferences;
import app.common.DialogHelper;
import app.common.GdprManager;
import app.resid.IdRes;
import app.resid.LayoutIds;

/**
 * Hosts the home screen; shows the app-open ad, the GDPR notice when GdprManager asks for it (once)
 * and the exit dialog on back.
 */
public class MainActivity extends BaseActivity {

    public static boolean isStudioChanged;
    public static String studioChangedTag;
    public static boolean needRefresh;
    /** Set when an export has finished (FullScreenExportActivity). */
    public static boolean hasExported;
    public static String refreshMessage;
    public static String lastLanguage;
    public static boolean isAppActive;

    /**
     * A receiver registered without a handler runs on the main thread, so it can build the dialog
     * directly.
     */
    private final BroadcastReceiver gdprReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showGdprDialog();
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Brings the running home screen back to the front, closing the screens above it.
     */
    public static void openHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores HomeFragment itself; replacing it again
        // would discard the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, HomeFragment.create()).commit();
        }
        new ViewModelProvider(this).get(AdsViewModel.class).loadAds(this);
        IntentFilter filter = new IntentFilter("home_gdpr_show_dialog");
        // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED stops other apps from
        // sending this action.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(gdprReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gdprReceiver, filter);
        }
        // The country answer usually arrives during the splash, before this receiver: read it.
        if (GdprManager.getInstance().isGdprCountry(this)) {
            showGdprDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The app-open ad, for one with neither subscription, when one is loaded and today's count allows it.
        if (!AppPreferences.getGooglePlaySub(this) && !AppPreferences.getGooglePlaySubRemoveWaterMarkAndAds(this)
                && AdmobOpenAdForHome.getInstance().isLoaded() && AdsShowLogicUtil.INSTANCE.isShowOpenAd(this)) {
            AdmobOpenAdForHome.getInstance().showAd(this);
            // The showing is counted at once, so the daily limit also counts ads that are closed
            // early.
            AdsShowLogicUtil.INSTANCE.saveOpenAdTimes(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in every onCreate, so this unregister keeps each registration
        // paired.
        unregisterReceiver(gdprReceiver);
    }

    /**
     * Kept only to tell whether a notice is already on screen.
     */
    private AlertDialog gdprDialog;

    private void showGdprDialog() {
        // The stored answer and the broadcast may both ask: one notice.
        if (isFinishing() || AppPreferences.isGdprEuAuthorized(this) || (gdprDialog != null && gdprDialog.isShowing())) {
            return;
        }
        View view = getLayoutInflater().inflate(LayoutIds.dialog_gdpr_know, null);
        ((TextView) view.findViewById(IdRes.message_text)).setText(Tools.readGdprText(this));
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        gdprDialog = dialog;
        // The button only dismisses. The setting is saved in the dismiss listener, so back or a
        // tap outside also counts as seen.
        view.findViewById(IdRes.positive_button).setOnClickListener(v -> dialog.dismiss());
        // Seen once: not shown again.
        dialog.setOnDismissListener(d -> AppPreferences.setGdprEuAuthorized(this, true));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; finish runs only from the exit dialog's callback.
        DialogHelper.INSTANCE.showExitDialog(this, v -> finish());
    }
}
