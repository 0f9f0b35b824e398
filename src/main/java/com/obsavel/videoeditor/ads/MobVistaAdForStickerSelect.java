/*
 * Keeps one shared instance that loads batches of MobVista native campaigns for the sticker picker
 * and hands them out one at a time. initNativeAd picks unit and placement ids from the mAbili
 * mode, asks the SDK to preload, then creates or reuses the native handler with this object as its
 * listener and starts a load. onAdLoaded appends the delivered campaigns to a FIFO queue and
 * clears isLoading. getNextAd polls that queue and starts another load when the queue drains, or
 * when it is empty and no load is running. A load error marks the ad as not loaded and calls
 * StickerAdHandle's initAd.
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
import com.obsavel.videoeditor.ads.handle.StickerAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StringUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MobVistaAdForStickerSelect implements MvNativeHandler.NativeAdListener{
	private static c_2 mOptions;
	private static MobVistaAdForStickerSelect mMobVistaNativeAd;
	private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_STICKER_NORMAL";
	private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_STICKER_LITE";
	private final static String TAG = "StickerAd";
	private Context mContext;
	private e mImageSize;
	private final int AD_NUMBER = 20;
	private final String ID_MY_TARGET_AD_UNITID = "123";
	public MvNativeHandler mNativeHandler;
	private final String UNIT_ID_MAIN="YOUR_MOBVISTA_UNIT_ID_STICKER_MAIN";
	private final String UNIT_ID_LITE="YOUR_MOBVISTA_UNIT_ID_STICKER_LITE";
	private String UNIT_ID = UNIT_ID_MAIN;
	/**
	 * Starts true, so an empty queue does not start a second load until onAdLoaded or
	 * onAdLoadError resets it to false.
	 */
	private boolean isLoading = true;

	/**
	 * First in, first out: onAdLoaded appends at the tail and getNextAd polls the head.
	 */
	private Deque<Campaign> mCampaigns = new ArrayDeque<Campaign>();
	/**
	 * Filled by mImageLoadingListener and keyed by image URI; getAdsBitmap returns this same
	 * table, so callers see later additions.
	 */
	private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();
	private int ErrorNumBer = 0;
	private String mPlacementId = "";
	private Campaign mCampaign;
	/**
	 * Once set to a non-empty id, later initNativeAd calls keep it and ignore their unitId
	 * argument.
	 */
	public String mUnitId = "";
	private boolean isLoaded = false;

	public MobVistaAdForStickerSelect() {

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
	 * Creates the singleton and the shared static options on the first call only; every later call
	 * returns the same instance.
	 */
	public static MobVistaAdForStickerSelect getInstace() {
		if (mMobVistaNativeAd == null)
			mMobVistaNativeAd = new MobVistaAdForStickerSelect();
		if (mOptions == null)
			mOptions = new c_2.a_2()
					.a(true).a(Bitmap.Config.RGB_565)
					.c(true).b(true).a();
		return mMobVistaNativeAd;
	}

	public void initNativeAd(Context context, int mAbili, String unitId) {
		try {
			LogUtil.d(TAG, " MobVista init");
			mContext = context;
			String placementId = PLACEMENT_ID_NORMAL;
			String defaultUnitId = UNIT_ID_MAIN;
			// Mode 3 selects the lite ids, and any other value keeps the main ids, so for example
			// mAbili 2 behaves like 1.
			if (mAbili == 1) {
				defaultUnitId = UNIT_ID_MAIN;
				placementId = PLACEMENT_ID_NORMAL;
			} else if (mAbili == 3) {
				defaultUnitId = UNIT_ID_LITE;
				placementId = PLACEMENT_ID_LITE;
			}

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int scrrenW = metrics.widthPixels;
			// Height is half the screen width, e.g. a 1080 pixel wide screen gives 1080 by 540.
			int scrrenH = scrrenW / 2;
			mImageSize = new e(scrrenW, scrrenH);
			mPlacementId = placementId;
			// On the first call mUnitId is "", so an empty unitId resolves to defaultUnitId and a
			// non-empty one is used as given.
			mUnitId = mUnitId.equals("") ? getAdId(unitId, defaultUnitId) : mUnitId;
			// preloadNative reads mPlacementId and mUnitId, so it has to run after both are
			// assigned above.
			preloadNative();
			Map<String, Object> properties = MvNativeHandler
					.getNativeProperties(mUnitId);
			properties.put("facebook_placementid", placementId);
			properties.put("ad_num", AD_NUMBER);
			// The handler is built once from the first call's properties; later calls only
			// re-register the listener and load again with that same handler.
			if (mNativeHandler == null)
				mNativeHandler = new MvNativeHandler(properties, mContext);
			mNativeHandler.setAdListener(this);
			mNativeHandler.load();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the oldest queued campaign, or null when none is queued. With 20 queued, the call
	 * that takes the last one also sets isLoading and starts a new load. When the queue is empty
	 * and a load is already running, it returns null without loading again.
	 */
	public Campaign getNextAd() {
		LogUtil.d(TAG, " MobVista get nextAd" + " mCampaigns.size() == "
				+ mCampaigns.size());
		if (mCampaigns.size() > 0) {
			LogUtil.d(TAG, " MobVista get ad sucess");
			if (mCampaign != null) {
				mCampaign = null;
			}
			mCampaign = mCampaigns.pollFirst();
			if(mCampaigns.size()==0){
				if (mNativeHandler != null) {
					LogUtil.d(TAG, " MobVista get ad size 0");
					isLoading = true;
					mNativeHandler.load();
				}
			}
			return mCampaign;
		} else {
			if (mNativeHandler != null && !isLoading) {
				LogUtil.d(TAG, " MobVista get ad NextAd load");
				isLoading = true;
				mNativeHandler.load();
			}
		}
		LogUtil.d(TAG, " MobVista get ad NextAd return null");
		return null;
	}

	public void release() {
		if (mNativeHandler != null) {
			mNativeHandler.release();
		}
	}

	@Override
	public void onAdLoaded(List<Campaign> campaigns, int template) {
		LogUtil.d(TAG, " MobVista load sucess" + " == " + (campaigns == null ? 0 : campaigns.size()));
		com.umeng.a.b_2.a(mContext, "ADS_STICKER_INIT_MOBVISTA_SUCCESS");
		isLoading = false;
		setLoaded(true);
		if (campaigns != null) {
			if (campaigns.size() > 0) {
				for (Campaign campaign : campaigns) {
					mCampaigns.addLast(campaign);
				}
			}
		}
	}

	@Override
	public void onAdLoadError(String message) {
		LogUtil.d(TAG, " MobVista error" + message);
		com.umeng.a.b_2.a(mContext, "ADS_STICKER_INIT_MOBVISTA_FAILED",
				message);
		// Clears isLoading before handing off, so a later getNextAd on an empty queue can start a
		// new load.
		isLoading = false;
		setLoaded(false);
		StickerAdHandle.getInstance().initAd();
	}

	@Override
	public void onAdClick(Campaign campaign) {
		LogUtil.d(TAG, " MobVista click");
		com.umeng.a.b_2.a(mContext, "ADS_STICKER_CLICK_MOBVISTA");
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
	public void setLoaded(boolean isLoaded) {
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
