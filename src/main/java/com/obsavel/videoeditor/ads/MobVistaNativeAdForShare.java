/*
 * Keeps one shared instance that queues MobVista native campaigns for the share result screen and
 * hands them out one at a time. initNativeAd always uses the single share placement and the given
 * or default unit id, then creates or reuses the handler with this object as listener and starts a
 * load. Each onAdLoaded appends the batch to a FIFO queue, clears isLoading and asks the SDK to
 * preload. getNextAd polls the queue and reloads when it drains, or when it is empty and idle. A
 * load error clears the loaded flag and calls ShareAdHandle's initAd.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import com.a.a.b.a.b_2;
import com.a.a.b.a.e;
import com.a.a.b.c_2;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.obsavel.videoeditor.ads.handle.ShareAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StringUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MobVistaNativeAdForShare implements MvNativeHandler.NativeAdListener{
	private static c_2 mOptions;
	private static MobVistaNativeAdForShare mMobVistaNativeAd;
	private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_SHARE";
	private final static String TAG = "ShowAdShare";
	private Context mContext;
	private e mImageSize;
	private final int AD_NUMBER = 20;
	public MvNativeHandler mNativeHandler = null;
	private final String UNIT_ID_MAIN="YOUR_MOBVISTA_UNIT_ID_SHARE";
	/**
	 * Starts true, so getNextAd on an empty queue waits for the first load result before it starts
	 * another load.
	 */
	private boolean isLoading = true;

	/**
	 * First in, first out: each onAdLoaded appends at the tail and getNextAd polls the head.
	 */
	private Deque<Campaign> mCampaigns = new ArrayDeque<Campaign>();
	private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();
	private String mPlacementId = "";
	private Campaign mCampaign;
	/**
	 * After the first non-empty value is stored, later initNativeAd calls ignore their unitId
	 * argument.
	 */
	public String mUnitId = "";
	private boolean isLoaded = false;

	public MobVistaNativeAdForShare() {

	}

	private com.a.a.b.f.c_2 mImageLoadingListener = new com.a.a.b.f.c_2() {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				mAdsBitmap.put(imageUri, loadedImage);
				LogUtil.d(TAG, " MobVista ads size" + mAdsBitmap.size());
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				b_2 failReason) {
			LogUtil.d(TAG, " MobVista ads fail" + failReason);
		}
	};

	/**
	 * Builds the instance and the static options on the first call only, then returns that same
	 * instance every time.
	 */
	public static MobVistaNativeAdForShare getInstace() {
		if (mMobVistaNativeAd == null)
			mMobVistaNativeAd = new MobVistaNativeAdForShare();
		if (mOptions == null)
			mOptions = new c_2.a_2()
					.a(true).a(Bitmap.Config.RGB_565)
					.c(true).b(true).a();
		return mMobVistaNativeAd;
	}

	public void initNativeAd(Context context, int mAbili, String unitId) {
		LogUtil.d(TAG, " MobVistaNativeAdForShare.initNativeAd is called~");
		mContext = context;
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int scrrenW = metrics.widthPixels;
			// Half the screen width, e.g. 720 gives an image size of 720 by 360.
			int scrrenH = scrrenW / 2;
			mImageSize = new e(scrrenW, scrrenH);
			// The mAbili argument does not affect the ids here; the placement is always the share
			// placement.
			mPlacementId = PLACEMENT_ID_NORMAL;
			// Example: the first call with unitId "" gets UNIT_ID_MAIN, while a non-empty unitId
			// is stored and kept from then on.
			mUnitId = mUnitId.equals("") ? getAdId(unitId, UNIT_ID_MAIN) : mUnitId;

			Map<String, Object> properties = MvNativeHandler
					.getNativeProperties(mUnitId);
			properties.put("facebook_placementid", mPlacementId);
			properties.put("ad_num", AD_NUMBER);
			// Created once from the first call's properties and reused; later calls re-register
			// this listener and load again.
			if (mNativeHandler == null)
				mNativeHandler = new MvNativeHandler(properties, mContext);
			mNativeHandler.setAdListener(this);
			mNativeHandler.load();
		

	}

	/**
	 * Returns the head of the queue or null. Taking the last queued campaign starts a reload, and
	 * an empty queue starts one only when isLoading is false.
	 */
	public Campaign getNextAd() {
		LogUtil.d(TAG, " MobVista get nextAd");
		if (mCampaigns.size() > 0) {
			LogUtil.d(TAG, " MobVista get ad sucess");
			if (mCampaign != null) {
				mCampaign = null;
			}
			mCampaign = mCampaigns.pollFirst();
			if(mCampaigns.size()==0){
				if (mNativeHandler != null) {
					LogUtil.d(TAG, "mob load next new 2");
					isLoading = true;
					mNativeHandler.load();
				}
			}
			return mCampaign;
		} else {
			if (mNativeHandler != null && !isLoading) {
				LogUtil.d(TAG, "mob load another new 2");
				isLoading = true;
				mNativeHandler.load();
			}
		}
		return null;
	}

	public void release() {
		if (mNativeHandler != null) {
			mNativeHandler.release();
		}
	}

	@Override
	public void onAdLoaded(List<Campaign> campaigns, int template) {
		com.umeng.a.b_2.a(mContext, "SHARE_RESULT_ADS_MOBVISTA_LOAD_SUCCESSFUL");
		LogUtil.d(TAG, " MobVistaNativeAdForShare.onAdLoaded sucess");
		isLoading = false;
		setIsLoaded(true);
		LogUtil.d(TAG, " MobVistaNativeAdForShare.onAdLoaded campaigns.size:" + (campaigns!=null?campaigns.size():0));
		// A null or empty batch still counts as loaded but adds nothing; campaigns are appended
		// without any duplicate check.
		if (campaigns != null) {
			if (campaigns.size() > 0) {
				for (Campaign campaign : campaigns) {
					mCampaigns.addLast(campaign);
				}
			}
		}
		// Preloading runs here after each load, since initNativeAd does not preload.
		preloadNative();
	}

	@Override
	public void onAdLoadError(String message) {
		com.umeng.a.b_2.a(mContext, "SHARE_RESULT_ADS_MOBVISTA_LOAD_FAILED",message);
		LogUtil.d(TAG, " MobVistaNativeAdForShare.onAdLoadError error:" + message);
		// Resetting isLoading lets a later getNextAd on an empty queue try loading again.
		isLoading = false;
		setIsLoaded(false);
		ShareAdHandle.getInstance().initAd();
	}

	@Override
	public void onAdClick(Campaign campaign) {
		
	}

	public Hashtable<String, Bitmap> getAdsBitmap() {
		return mAdsBitmap;
	}

	@Override
	public void onAdFramesLoaded(List<Frame> arg0) {

	}

	public void preloadNative() {
		MobVistaSDK mvSDK = MobVistaSDKFactory.getMobVistaSDK();
		Map<String, Object> preLoadParams = new HashMap<String, Object>();
		preLoadParams.put("layout_type", 0);
		preLoadParams.put("facebook_placementid", mPlacementId);
		preLoadParams.put("unit_id", mUnitId);
		preLoadParams.put("ad_num", AD_NUMBER);
		mvSDK.preload(preLoadParams);
	}

	/**
	 * @return the isLoaded
	 */
	public boolean isLoaded() {
		return isLoaded;
	}

	/**
	 * @param isLoaded
	 *            the isLoaded to set
	 */
	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	// Falls back to the default id when the given one is not valid.
	private String getAdId(String name, String normal) {
		try {
			if (!StringUtil.isNotEmpty(name))
				return normal;
		} catch (Exception e) {
		}
		return name;
	}
}
