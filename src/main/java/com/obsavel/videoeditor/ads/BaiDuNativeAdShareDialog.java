/*
 * Manages the single native ad slot for the share dialog. initAds picks a default placement id by
 * app version, prefers a numeric id from the adsId string, creates the DuNativeAd and calls
 * loadAd, which passes mAdsListener to the ad. The listener sets isLoaded and logs analytics. On
 * error it calls IncentiveAdHandle's initAd. On click it sets isOnClicked and reports which screen
 * opened the dialog.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.IncentiveAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StringUtil;

public class BaiDuNativeAdShareDialog {
	
	private static BaiDuNativeAdShareDialog sBaiDuAds = new BaiDuNativeAdShareDialog();

	private DuNativeAd mNativeAd;
	
	private static final String TAG = "ShareDialog";
	
	private boolean isLoaded = false;

	/**
	 * -1 marks an unresolved id; once set to any other value, later initAds calls reuse it.
	 */
	public int mBaiduAdPid =-1;
	/**
	 * 百度广告Id请求错误
	 */
	public boolean isErrorBaidu = false;
	
    public boolean isOnClicked = false;
	
	private Context mContext;

	private BaiDuNativeAdShareDialog() {
	}

	public static BaiDuNativeAdShareDialog getInstance() {
		return sBaiDuAds;
	}
	
	/**
	 * Default id for main builds; lite builds use this value plus 2, which is 11448.
	 */
	private  int UNIT_ID_MAIN = 11446;//主版-分享弹窗位置百度广告
	private  int UNIT_ID_LITE = UNIT_ID_MAIN + 2;//lite版分享弹窗位置百度广告

	public void initAds(Context context,String adsId) {
		try {
			int id = 0;
			
			// Only main and lite builds get a nonzero default; any other build falls back to 0.
			if (VideoEditorApplication.isMainVersion()) {
				id = UNIT_ID_MAIN;
			} else if(VideoEditorApplication.isLiteVersion()) {
				id = UNIT_ID_LITE;
			} else {
				id = 0;
			}
			mContext = context;
			// Because the fallback default is 0 rather than -1, a resolved id is kept even when it
			// is 0. For example, a main build with adsId "abc" gets 11446 and keeps it on every
			// later call.
			mBaiduAdPid = -1 == mBaiduAdPid ? getAdId(adsId,id):mBaiduAdPid;
			LogUtil.d(TAG,"baidu id="+mBaiduAdPid);
			mNativeAd = new DuNativeAd(context,mBaiduAdPid, 1);
			mNativeAd.a();
			loadAd();
			
		} catch (Exception e) {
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
			
			MobclickAgent.onEvent(mContext,"ADS_INCENTIVE_SHARE_INIT_BAIDU_FAILED", error.a());
			
			// Every load failure hands over to IncentiveAdHandle's initAd after logging the error
			// code.
			IncentiveAdHandle.getInstance().initAd();
		}


		@Override
		public void onAdLoaded(DuNativeAd ad) {
			
			LogUtil.d(TAG,"duNativeAd sucess");
			
			setIsLoaded(true);
			
			MobclickAgent.onEvent(mContext,"ADS_INCENTIVE_SHARE_INIT_BAIDU_SUCCESS");
			
		}

		@Override
		public void onClick(DuNativeAd ad) {
			
			LogUtil.d(TAG, "duNativeAd onClick");
			isOnClicked = true;
			// At most one source is reported per click, with the editor flag checked first. Each
			// flag is cleared when reported, so a later click from elsewhere is not counted under
			// it. If neither flag is set, no source event is sent.
			if (VideoEditorApplication.shareAdFromEditor) {
				VideoEditorApplication.shareAdFromEditor = false;
				MobclickAgent.onEvent(mContext, "INCENTIVE_AD_SHARE_CLICK_BAIDU_IN_EDITORACTIVITY");
			} else if(VideoEditorApplication.shareAdFromExportQualityDialog){
				VideoEditorApplication.shareAdFromExportQualityDialog = false;
				MobclickAgent.onEvent(mContext, "INCENTIVE_AD_SHARE_CLICK_BAIDU_IN_EXPORT_QUALITY_DIALOG");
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
		
		// Falls back to the version default when adsId is not numeric or when Integer.valueOf
		// throws, for example on a value beyond the int range.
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
