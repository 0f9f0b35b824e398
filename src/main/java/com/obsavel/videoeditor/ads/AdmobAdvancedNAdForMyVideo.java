/*
 * Keeps one shared holder that loads a single AdMob unified native ad for the my-studio screen and
 * reports whether it loaded. initNativeAdvcancedAd settles the ad unit id, builds an AdLoader and
 * starts the request. The loaded callback stores the ad and sets the loaded flag. A failure clears
 * the flag and passes control to MyStudioAdHandle. Callers read the result through
 * getNativeAppInstallAd and isLoaded after the asynchronous callbacks have run.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

public class AdmobAdvancedNAdForMyVideo{

	private static final String TAG = "ShowAdMyStudio";

	public AdView adView;
	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static AdmobAdvancedNAdForMyVideo mFaceBookNativeAd = null;

	private UnifiedNativeAd mNativeAppInstallAd;

	private String PLACEMENT_ID_NORMAL = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";

	private Context mContext;

	private boolean isLoaded = false;
	/**
	 * Once this holds a non-empty id it is kept for every later init call, so a different
	 * placementId passed later is ignored.
	 */
	public String mPalcementId = "";
	/**
	 * Counts both success and failure callbacks, so the debug toasts appear only from the second
	 * result on and the first load is never toasted.
	 */
	private int loadAdNumber = 0;


	public UnifiedNativeAd getNativeAppInstallAd() {
		return mNativeAppInstallAd;
	}
    /**
     * 获取广告ID
     * @param PalcementId
     * @param defaultPlacementId
     * @return
     */
	private String getAdId(String PalcementId,String defaultPlacementId){
		// A null or empty id falls back to the default; for example, getAdId(null, X) and
		// getAdId("", X) both return X.
		String adId = PalcementId;
		if(adId==null|| adId.equals("")){
			adId = defaultPlacementId;
		}
		return adId;
	}
	/**
	 * 获取AdmobAdvancedNAdForMyVideo 实体类
	 *
	 * @return
	 */
	public static AdmobAdvancedNAdForMyVideo getInstance() {
		if (mFaceBookNativeAd == null)
			mFaceBookNativeAd = new AdmobAdvancedNAdForMyVideo();
		
		return mFaceBookNativeAd;
	}



	/**
	 * 初始化本地广告
	 *
	 * @param context
	 * @param placementId
	 */
	public void initNativeAdvcancedAd(Context context, String placementId) {
		LogUtil.d(TAG, "==========palcement_id_version=");

		this.mContext = context;
		// After an ad has been stored, a later call only updates the context. A failed load leaves
		// the ad null, so calling again starts a new request.
		if (mNativeAppInstallAd != null)
			return;

		mPalcementId = mPalcementId.equals("")?getAdId(placementId,PLACEMENT_ID_NORMAL):mPalcementId;
		AdLoader.Builder builder = new AdLoader.Builder(mContext, mPalcementId);
		AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
				if (loadAdNumber > 0) {
					if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
						ToastUtil.showToast("admob工作室：成功");
					}
				}
				loadAdNumber++;

				LogUtil.d(TAG, "=========onAppInstallAdLoaded========");

                setIsLoaded(true);

				mNativeAppInstallAd = unifiedNativeAd;
			}
		}).withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);

				if (loadAdNumber > 0) {
					if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
						ToastUtil.showToast("admob工作室：失败");
					}
				}
				loadAdNumber++;

				LogUtil.d(TAG, "=========onAdFailedToLoad=======i="+i);

                // The flag is cleared before the handle is called, so isLoaded reads false until a
                // later load succeeds.
                setIsLoaded(false);
				MyStudioAdHandle.getInstance().initAd();
			}

			/** Called when an ad is loaded. */
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Both this callback and onUnifiedNativeAdLoaded set the flag to true.
				setIsLoaded(true);
				LogUtil.d(TAG, "=========onAdLoaded========");
			}

			/** Called when an ad opens an overlay that covers the screen. */
			@Override
			public void onAdOpened() {
				super.onAdOpened();
				LogUtil.d(TAG, "=========onAdOpened========");
			}
		}).build();

		adLoader.loadAd(new AdRequest.Builder().build());
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}


}
