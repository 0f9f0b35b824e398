/*
 * Loads a single native ad for the exit-home screen into a shared singleton and fills the base
 * class's ad views from it. initNativeAd creates and loads the ad only while mNativeAd is null. On
 * success, mAdListener calls initAds and marks the holder loaded; on error, it marks the holder
 * not loaded and hands over to ExitAdHandle. fillAds copies the ad's images and text into the
 * given views and registers the layout for clicks.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.umeng.a.b_2;
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;

public class FacebookAdExitHome extends BaseExitHomeAds {
    private Context mContext;
    private NativeAd mNativeAd;
    public static final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_EXIT_NORMAL";
    public  static final String PLACEMENT_ID_LABS = "YOUR_FB_PLACEMENT_ID_EXIT_LABS";
    public static final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_EXIT_LITE";
    /**
     * Set on the first initNativeAd call and kept afterwards; fillAds also passes it to AdUtil for
     * the title.
     */
    private String mPalcementId = "";
    private static final String TAG = "ExitHome";
    private static FacebookAdExitHome sFacebookAdExitHome;

    private FacebookAdExitHome() {

    }

    public static FacebookAdExitHome getInstance() {
        if (sFacebookAdExitHome == null) {
            sFacebookAdExitHome = new FacebookAdExitHome();
        }
        return sFacebookAdExitHome;
    }


    public void initNativeAd(final Context context, String adId) {
        // Because mNativeAd is not cleared on error, the ad is created and loaded at most once for
        // the singleton, and later calls do nothing.
        if (mNativeAd == null) {
            mContext = context;
            // A non-empty adId overrides the placement returned by getPlacementId.
            String palcementId = getPlacementId(PLACEMENT_ID_NORMAL, PLACEMENT_ID_LABS, PLACEMENT_ID_LITE);
            mPalcementId = mPalcementId.equals("") ? getAdId(adId, palcementId) : mPalcementId;
            LogUtil.d(TAG,mPalcementId+"=Facebook init="+adId);
            mNativeAd = new NativeAd(context, mPalcementId);
            mNativeAd.setAdListener(mAdListener);
            // MediaCacheFlag.ALL asks the library to cache the ad's media before it reports the ad
            // as loaded.
            mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        }
    }

    @Override
    protected void fillAds(ImageView adCoverImage, ImageView adIcon, TextView adBody, TextView adTitle, Button adCallToAction, FrameLayout layout) {
        // Without an ad object the views are left untouched.
        if (mNativeAd != null) {
            NativeAd.downloadAndDisplayImage(mNativeAd.getAdCoverImage(), adCoverImage);
            NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), adIcon);
            adTitle.setText(AdUtil.showAdNametitle(mContext,mNativeAd.getAdTitle(),"facebook",mPalcementId));
            adBody.setText(mNativeAd.getAdBody());
            adCallToAction.setText(mNativeAd.getAdCallToAction());
            // Registering the whole layout makes any part of it clickable for the ad.
            mNativeAd.registerViewForInteraction(layout);
        }
    }

    private AdListener mAdListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            Log.d(TAG, "Facebook init error == " + adError.getErrorMessage());
            b_2.a(mContext, "ADS_EXIT_INIT_FACEBOOK_FAILED", adError.getErrorMessage());
            setIsLoaded(false);
            ExitAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.d(TAG, "Facebook init sucess");
            // Only the ad this holder created counts; unregistering clears any earlier view
            // registration before initAds runs.
            if (mNativeAd != null && mNativeAd == ad) {
                mNativeAd.unregisterView();
                initAds(mContext);
                setIsLoaded(true);
                b_2.a(mContext, "ADS_EXIT_INIT_FACEBOOK_SUCCESS");
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogUtil.d(TAG, "Facebook click " );
            b_2.a(mContext, "CLICK_EXIT_HOME_FACEBOOK_AD");
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    private String getAdId(String adId, String normalId) {
        if (adId == null || adId.equals("")) {
            return normalId;
        } else {
            return adId;
        }
    }
}
