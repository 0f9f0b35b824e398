/*
 * Manages the native ad shown on exit from the home screen. getInstance lazily builds the
 * singleton and two shared static image-option objects. initAds resolves the ad id, creates a
 * DuNativeAd with 2 as its third argument and calls loadAd. The listener sets isLoaded, counts
 * callbacks in loadAdNumber and logs analytics. On every error it calls ExitAdHandle's initAd.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;
import com.obsavel.videoeditor.util.StringUtil;

public class BaiduAdExitHome {

private static BaiduAdExitHome sBaiduAdExitHome;
	
	/**
	 * 0 means not yet resolved; after the first initAds the id is kept, so later adsId values are
	 * ignored.
	 */
	public  int mBaiduID = 0;

	private Context mContext;
	
	private DuNativeAd mNativeAd;

	private boolean isLoaded = false;

	private static final String TAG = "ShowAdExit";
	
	private static com.a.a.b.c_2 mOptions;
	
	/**
	 * Counts load callbacks of either outcome. The debug toasts below check it before
	 * incrementing, so the first result is never toasted and later ones are.
	 */
	private int loadAdNumber = 0;
	
	private static com.a.a.b.c_2 mIconOptions;
	
	/**
	 * 百度广告Id
	 */
	public static final int ID_NORMAL = 139113;

	private BaiduAdExitHome() {

	}

	public static BaiduAdExitHome getInstance() {

		if (null == sBaiduAdExitHome) {
			sBaiduAdExitHome = new BaiduAdExitHome();
		}
		// Both option objects are static, so they are built on the first getInstance call and
		// shared by every later one.
		if (null == mOptions) {
			mOptions = ImageOptionsUtil.getDisplayOptions(R.drawable.empty_photo, true, true, true);
		}
		if (null == mIconOptions) {
			mIconOptions = new com.a.a.b.c_2.a_2()
	        .a(true)
	        .a(Bitmap.Config.RGB_565)
	        .c(true)
	        .b(true)
	        .a();
		}
		return sBaiduAdExitHome;

	}

	public void initAds(Context context, String adsId) {
		
		try {
			this.mContext = context;
			int id = ID_NORMAL;
			// With adsId "139200" the id becomes 139200. With "abc" it falls back to ID_NORMAL,
			// 139113.
			mBaiduID = 0 == mBaiduID ? getAdId(adsId,id) : mBaiduID;
			LogUtil.d(TAG, adsId+"== baiduExit init = "+mBaiduID);
			mNativeAd = new DuNativeAd(mContext,mBaiduID, 2);
			mNativeAd.a();
			loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void loadAd() {
		if (null!=mNativeAd) {
			mNativeAd.a(mListener);
			mNativeAd.d();
		}
	}
	public DuNativeAd getNativeAd() {
		return mNativeAd;
	}
	
	public boolean isLoaded() {
		return this.isLoaded;
	}

	public void setIsLoaded(boolean isload) {
		this.isLoaded = isload;
	}

	DuAdListener mListener = new DuAdListener() {

		@Override
		public void onError(DuNativeAd ad, AdError error) {
			
			// Toasts only when debug mode is on and this is not the first callback.
			if (loadAdNumber>0&&Tools.isDebugEnabled(VideoEditorApplication.getInstance())) {
				ToastUtil.show("bd退出广告：失败");
			}
			loadAdNumber++;
			LogUtil.d(TAG, "baiduExit error = " + error.a());

			setIsLoaded(false);
			
			MobclickAgent.onEvent(mContext, "ADS_EXIT_BAIDU_LOAD_FAIL",error.a());
			
			// Every error, first or later, is logged with its code and then handed to
			// ExitAdHandle's initAd.
			ExitAdHandle.getInstance().initAd();
		}

		@Override
		public void onAdLoaded(DuNativeAd ad) {
			
			if (loadAdNumber>0&&Tools.isDebugEnabled(VideoEditorApplication.getInstance())) {
				ToastUtil.show("bd退出广告：成功");
			}
			loadAdNumber++;
			
			LogUtil.d(TAG,"duNativeAd sucess");
			
			setIsLoaded(true);
			
			MobclickAgent.onEvent(mContext, "ADS_EXIT_BAIDU_LOAD_SUCCESS");
		}

		@Override
		public void onClick(DuNativeAd ad) {
			// Each click sends two events, a general exit-ad click and a provider-specific one.
			MobclickAgent.onEvent(mContext, "ADS_EXIT_CLICK");
			MobclickAgent.onEvent(mContext, "ADS_EXIT_BAIDU_CLICK");
		}

	};
	
	/**
	 * 
	 * @Description:获取广告的ID，服务器下发的广告id可能为空或异常，此时使用默认id
	 */
	private  int getAdId(String adsId,int defalt){
		
		// The default is kept when adsId is not numeric or when Integer.valueOf throws, such as
		// for a value too large for an int.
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
