/*
 * Loads one Facebook interstitial ad for the home screen and shows it on request.
 * initInterstitialAd creates the ad and starts loading it once. This object is the ad's listener:
 * a load sets the loaded flag, and an error clears it and calls HomeInterstitialAdHandle.
 * showInterstitialAd displays the ad and marks VideoEditorApplication.isInterstitialAdShown.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

public class FaceBookInterstitialAdForHome implements InterstitialAdListener{
	
	private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
	private final int AD_NUMBER = 2;

	private Context mContext;
 	/**
 	 * Shared instance, created on the first getInstance call.
 	 */
 	private static FaceBookInterstitialAdForHome mFaceBookNativeAd = null;


	/**
	 * 插屏广告
	 */
	public InterstitialAd ad;

	private Handler mHandler;

	private static final String TAG = "ShowAdHome";
	/**
	 * 获取FaceBookInterstitialAdForHome 实体类
	 * @return
	 */
	public static FaceBookInterstitialAdForHome getInstance() {
		if (mFaceBookNativeAd == null)
			mFaceBookNativeAd = new FaceBookInterstitialAdForHome();

		return mFaceBookNativeAd;
	}
	
	private boolean isLoaded = false;
	public String mPalcementId = "";

	private String getAdId(String PalcementId, String defaultPlacementId) {
		String adId = PalcementId;
		if (adId == null || adId.equals("")) {
			adId = defaultPlacementId;
		}
		return adId;
	}

	/**
	 * 初始化插屏广告
	 * @param context
	 * @param palcement_id_version
	 * @param placementId
	 */
	public void initInterstitialAd(Context context, int palcement_id_version, String placementId){
		this.mContext = context;

		// Once the ad object exists, a later call only refreshes the context. The object stays
		// after an error, so this method never loads again.
		if(ad != null ){
			return;
		}

		// The first non-empty id is kept; otherwise placementId is used, or the default when
		// placementId is null or empty.
		mPalcementId = mPalcementId.equals("") ? getAdId(placementId, PLACEMENT_ID_NORMAL) : mPalcementId;

		ad = new InterstitialAd(context, mPalcementId);
		ad.setAdListener(this);
		ad.loadAd();
	}
 	

 
	public boolean isLoaded() {
		return isLoaded;
	}

	public void showInterstitialAd() {
		// Shows the ad whenever the object exists, without checking isLoaded, and then marks the
		// app-wide shown flag.
		if (ad != null) {
			ad.show();
			VideoEditorApplication.isInterstitialAdShown = true;
		}
	}
	
	@Override
	public void onAdClicked(Ad arg0) {
		
	}
	
	@Override
	public void onAdLoaded(Ad ad) {
		LogUtil.d(TAG, "=adLoaded=");
		// In debug mode, a toast reports the successful load together with the placement id in
		// use.
		if (Tools.isDebugMode(mContext)) {
			ToastUtil.showToast("FaceBook插屏广告加载成功" + "--AdId=" + mPalcementId, 1);
		}
        setLoaded(true);
	}

	@Override
	public void onError(Ad ad, AdError e) {
		LogUtil.d(TAG, "error:" + e.getErrorMessage());
		// The flag is cleared before HomeInterstitialAdHandle is called, so isLoaded reads false
		// from then on.
		setLoaded(false);
		HomeInterstitialAdHandle.getInstance().initAd();
	}

	@Override
	public void onInterstitialDismissed(Ad arg0) {
		
	}

	@Override
	public void onInterstitialDisplayed(Ad arg0) {
		
	}

	@Override
	public void onLoggingImpression(Ad arg0) {
		
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
}
