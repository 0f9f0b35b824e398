/*
 * Manages the single native ad slot for the material incentive screen. initAds picks a default
 * placement id by app version, prefers a numeric id from the adsId string, creates the DuNativeAd
 * and calls loadAd. loadAd passes mAdsListener to the ad. The listener records success or failure
 * in isLoaded and logs analytics. On failure it calls MaterialStoreIncentiveAdHandle's initAd, and
 * a click sets isOnClicked.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.MaterialStoreIncentiveAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StringUtil;

public class BaiDuAdMaterialDialog {

	public static final int ID_NORMAL = 13802;

	public static final int ID_LITE = 13816;

	private static BaiDuAdMaterialDialog sBaiDuAds = new BaiDuAdMaterialDialog();

	private DuNativeAd mNativeAd;
	
	private static final String TAG = "MaterialDialog";
	
	private boolean isLoaded = false;

	/**
	 * Stays -1 until an id is resolved; after that the id is kept, so later initAds calls ignore a
	 * new adsId.
	 */
	public int mBaiduAdPid =-1;
	
    public boolean isOnClicked = false;
	private Context mContext;

	private BaiDuAdMaterialDialog() {
	}

	public static BaiDuAdMaterialDialog getInstance() {
		return sBaiDuAds;
	}

	public void initAds(Context context,String adsId) {
		
		try {
			
			LogUtil.d(TAG,"baidu="+mBaiduAdPid+"=="+adsId);
			mContext = context;
			int id = ID_NORMAL;
			// Main and pro builds default to ID_NORMAL, lite builds to ID_LITE, and any other
			// build to -1.
			if (VideoEditorApplication.isMainVersion() || VideoEditorApplication.isProVersion()) {
				id = ID_NORMAL;
			} else if(VideoEditorApplication.isLiteVersion()) {
				id = ID_LITE;
			} else {
				id = -1;
			}
			
			// With adsId "14000" the pid becomes 14000. With "abc" on a lite build it becomes
			// 13816. If the default is -1 and adsId is not numeric, the pid stays -1 and the next
			// call resolves it again.
			mBaiduAdPid = -1 == mBaiduAdPid ? getAdId(adsId,id):mBaiduAdPid;
			LogUtil.d(TAG,"baidu id="+mBaiduAdPid);
			mNativeAd = new DuNativeAd(context,mBaiduAdPid, 1);
			mNativeAd.a();
			loadAd();
			
		} catch (Exception e) {
			// Setup failures are printed and swallowed, so callers learn the outcome only through
			// isLoaded.
			e.printStackTrace();
		}
		
	}
	
	public void loadAd() {
		// Does nothing until initAds has created the ad.
		if (null!=mNativeAd) {
			mNativeAd.a(mAdsListener);
			mNativeAd.d();
		}
	}

	public boolean isLoaded() {
		return this.isLoaded;
	}

	
	public void setIsLoaded(boolean isload) {
		this.isLoaded = isload;
	}
	
	public DuNativeAd getNativeAd() {
		LogUtil.d(TAG, "duNativeAds getNativeAd");
		return mNativeAd;
	}

	DuAdListener mAdsListener = new DuAdListener() {

		@Override
		public void onError(DuNativeAd ad, AdError error) {
			
			LogUtil.d(TAG, "duNativeAds error == "+error.a());
			
			setIsLoaded(false);
			
			MobclickAgent.onEvent(mContext,"ADS_INCENTIVE_MATERIAL_INIT_BAIDU_FAILED", error.a());
			
			// Every load failure hands over to the material store handle's initAd after logging
			// the error code.
			MaterialStoreIncentiveAdHandle.getInstance().initAd();
		}


		@Override
		public void onAdLoaded(DuNativeAd ad) {
			
			LogUtil.d(TAG,"duNativeAd sucess");
			
			setIsLoaded(true);
			
			MobclickAgent.onEvent(mContext,"ADS_INCENTIVE_MATERIAL_INIT_BAIDU_SUCCESS");
			
		}

		@Override
		public void onClick(DuNativeAd ad) {
			isOnClicked = true;
			// The click event name depends on whether the incentive was opened from the store.
			if (VideoEditorApplication.materialIncentiveFromStore) {
				MobclickAgent.onEvent(mContext, "INCENTIVE_AD_MATERIAL_CLICK_BAIDU");
			}else{
				MobclickAgent.onEvent(mContext, "INCENTIVE_AD_MATERIAL_VIEW_CLICK_BAIDU");
			}
			// Only on API levels below 23 does a click also start AdsService.
			if (android.os.Build.VERSION.SDK_INT < 23) {
				mContext.startService(new Intent(mContext,AdsService.class));
			}
		}
	};

	/**
	 * 
	 * @Description:获取广告的ID，服务器下发的广告id可能为空或异常，此时使用默认id
	 */
	private  int getAdId(String adsId,int defalt){
		
		// A numeric string too large for an int, such as "99999999999", makes Integer.valueOf
		// throw; the empty catch then leaves the default in place.
		int id = defalt;
		try {
			if (StringUtil.isNumeric(adsId)) {
				id = Integer.valueOf(adsId);
			}
		} catch (Exception e) {

		}
		
		return id;
	}

}
