/*
 * Keeps one shared holder that loads up to four native ads for sticker selection and deals them
 * out in a repeating cycle. initNativeAd fixes the placement id and starts the NativeAdsManager.
 * Its listener refills nativeAds in place and sets ad_number. getNextNativeAd then rotates through
 * the list, attaching a logging listener to each ad it returns. On load failure control passes to
 * StickerAdHandle.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.umeng.a.b_2;
import com.obsavel.videoeditor.ads.handle.StickerAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceBookNativeAdForStickerSelect {
	private static FaceBookNativeAdForStickerSelect mFaceBookNativeAd;
	private final String PLACEMENT_ID_LABS = "YOUR_FB_PLACEMENT_ID_STICKER_LABS";
	private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_STICKER_NORMAL";
	private final String PLACEMENT_ID_LITE ="YOUR_FB_PLACEMENT_ID_STICKER_LITE";

	private static final String TAG = "StickerAd";
	private NativeAdsManager listNativeAdsManager;
	private final int AD_NUMBER = 4;
	/**
	 * Rotation counter: the next index handed out is the list size minus this value.
	 */
	private int ad_number = 0;

	/**
	 * Shared with callers through getNativeAds and replaceable through setNativeAds, so
	 * onAdsLoaded guards against null.
	 */
	private List<NativeAd> nativeAds = new ArrayList<NativeAd>();
	private boolean isLoaded = false;
	private int stickerAppLastIndex = 0;
	public NativeAd ad;
	private Context mContext;

	public String mPalcementId = "";

	public static FaceBookNativeAdForStickerSelect getInstace() {
		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new FaceBookNativeAdForStickerSelect();
		}
		return mFaceBookNativeAd;
	}

	public List<NativeAd> getNativeAds() {
		return nativeAds;
	}

	public void setNativeAds(List<NativeAd> nativeAds) {
		this.nativeAds = nativeAds;
	}

	public void initNativeAd(final Context context,int whichFragment,String adId) {
		mContext=context;
		String palcementId = PLACEMENT_ID_NORMAL;
		// Values other than 2 and 3 use the normal placement; once mPalcementId is set, later
		// calls keep it regardless of whichFragment or adId.
		if (whichFragment == 1) {
			palcementId = PLACEMENT_ID_NORMAL;
		} else if (whichFragment == 2) {
			palcementId = PLACEMENT_ID_LABS;
		} else if (whichFragment == 3) {
			palcementId = PLACEMENT_ID_LITE;
		}
		mPalcementId = mPalcementId.equals("") ? getAdId(adId,palcementId) : mPalcementId;

		listNativeAdsManager = new NativeAdsManager(context,
				mPalcementId, AD_NUMBER);

		listNativeAdsManager
				.setListener(new NativeAdsManager.Listener() {

					@Override
					public void onAdsLoaded() {
						LogUtil.d(TAG,
								"facebook Native ads manager load success");
						if (nativeAds==null) {
							nativeAds = new ArrayList<NativeAd>();
						}
						// Clearing rather than replacing keeps the same list object that
						// getNativeAds may already have handed out.
						nativeAds.clear();
						// ad_number may exceed the list size if a fetch below throws;
						// getNextNativeAd clamps it with Math.min.
						ad_number = listNativeAdsManager
								.getUniqueNativeAdCount();
						int number = ad_number;
						LogUtil.i(TAG, "facebook ad_number为" + ad_number);
						setIsLoaded(true);
						b_2.a(mContext, "ADS_STICKER_SELSECT_INIT_FACEBOOK_SUCCESS");
						while (number > 0) {
							try {
								nativeAds.add(listNativeAdsManager.nextNativeAd());
							}catch (Exception e){
								e.printStackTrace();
							}
							number--;
						}

					}

					@Override
					public void onAdError(AdError error) {
						LogUtil.i(TAG,
								"facebook Native ads manager failed to load");
						b_2.a(mContext, "ADS_STICKER_SELSECT_INIT_FACEBOOK_FAILED",error.getErrorMessage());
						setIsLoaded(false);
						StickerAdHandle.getInstance().initAd();
					}
				});
		listNativeAdsManager.loadAds();

	}

	public NativeAd getNextNativeAd() {
		NativeAd nativeAd = null;
		if (ad_number > 0&&nativeAds.size() > 0) {
			// With three ads and ad_number 3, calls return indexes 0, 1 and 2. After the third
			// call ad_number reaches 0 and is reset to 3, so the next call starts again at index
			// 0. The cycle never triggers a reload.
			ad_number = Math.min(ad_number, nativeAds.size());
			nativeAd = nativeAds.get(nativeAds.size() - ad_number);
			ad_number--;
			if (ad_number==0) {
				ad_number=nativeAds.size();
			}
		}
		if (nativeAd != null) {
			// A new listener replaces any earlier one each time the ad is handed out; it only
			// logs.
			nativeAd.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					LogUtil.d(TAG,
							"facebook Ad failed to load");
				}

				@Override
				public void onAdLoaded(Ad ad) {
					LogUtil.d(TAG, "facebook Ad onAdLoaded");
				}

				@Override
				public void onAdClicked(Ad ad) {
					LogUtil.d(TAG, "facebook Ad Clicked");
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}
			});
		}
		return nativeAd;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * Only stored for callers; nothing in this class reads it.
	 */
	public int getStickerAppLastIndex() {
		return stickerAppLastIndex;
	}

	public void setStickerAppLastIndex(int stickerAppLastIndex) {
		this.stickerAppLastIndex = stickerAppLastIndex;
	}

	/**
	 * Prefers a non-empty adId over the placement chosen by whichFragment.
	 */
	private String getAdId(String adId, String normalId) {
		if (adId == null || adId.equals("")) {
			return normalId;
		} else {
			return adId;
		}
	}
}
