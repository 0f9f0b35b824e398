/*
 * Keeps one shared holder that loads a small batch of native ads for the material store list and
 * hands them out one at a time. initNativeAd must run first: it fixes the placement id, creates
 * the NativeAdsManager and starts loading. Its listener fills nativeAds and sets ad_number to the
 * count held. getNextNativeAd then walks the list from front to back and keeps the returned ad in
 * the public field ad, which registerAds binds to a view. When the batch runs out, the manager
 * reloads; after each load or load failure, control also passes to MaterialStoreListAdHandle.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.view.View;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.umeng.a.b_2;
import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.ads.handle.MaterialStoreListAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceBookNativeAdForMaterialList {
	private static FaceBookNativeAdForMaterialList mFaceBookNativeAd;
	public final String PLACEMENT_ID_LABS = "YOUR_FB_PLACEMENT_ID_MATERIAL_LABS";
	public final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_MATERIAL_NORMAL";
	public final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_MATERIAL_LITE";

	private static final String TAG = "materialList";
	private NativeAdsManager listNativeAdsManager;
	private List<NativeAd> nativeAds;
	/**
	 * Number of ads requested from the manager per load; the manager may return fewer.
	 */
	private final int AD_NUMBER = 2;
	/**
	 * Ads still to hand out; getNextNativeAd counts it down and derives the next list index from
	 * it.
	 */
	private int ad_number = 0;

	private boolean isLoaded = false;
	public NativeAd ad;
	private Context mContext;

	public static final int TYPE_THEME = 0;
	public static final int TYPE_MUSIC = 1;
	public static final int TYPE_STICKER = 2;
	public static final int TYPE_SOUND_EFFECT = 3;
	public static final int TYPE_FONT = 4;

	/**
	 * Once non-empty it is never recomputed, so later initNativeAd calls reuse the first placement
	 * id whatever type or adId they pass.
	 */
	public String mPalcementId = "";

	public static FaceBookNativeAdForMaterialList getInstace() {
		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new FaceBookNativeAdForMaterialList();
		}
		return mFaceBookNativeAd;
	}

	public void initNativeAd(final Context context, int type, String adId) {
		mContext = context;
		// THEME, FONT and any unknown type fall through to the normal placement, as MUSIC does.
		String palcementId = PLACEMENT_ID_NORMAL;
		if (type == TYPE_MUSIC) {
			palcementId = PLACEMENT_ID_NORMAL;
		} else if (type == TYPE_STICKER) {
			palcementId = PLACEMENT_ID_LABS;
		} else if (type == TYPE_SOUND_EFFECT) {
			palcementId = PLACEMENT_ID_LITE;
		}
		mPalcementId = mPalcementId.equals("") ? getAdId(adId, palcementId) : mPalcementId;

		listNativeAdsManager = new NativeAdsManager(context, mPalcementId, AD_NUMBER);

		listNativeAdsManager
				.setListener(new NativeAdsManager.Listener() {

					@Override
					public void onAdsLoaded() {
						LogUtil.i(TAG, "Native ads manager load success");
						setIsLoaded(true);
						nativeAds = new ArrayList<NativeAd>();
						// ad_number starts equal to the loaded count and is reset to the number of
						// ads actually added if some nextNativeAd calls below throw.
						ad_number = listNativeAdsManager.getUniqueNativeAdCount();
						if (ad_number > 0) {
							b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_LOADADS_SUCCESSFUL", ad_number + "");
						}
						int nextNumber = ad_number;
						LogUtil.i(TAG, "ad_number为" + ad_number);
						// When ads are deactivated the list stays empty while ad_number keeps the
						// loaded count, so getNextNativeAd takes its reload branch instead of
						// returning an ad.
						if (!AppPrefs.isAdsDeactivated(context)) {
							b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_LOADADS_SUCCESSFUL_ACTIVITE");
							while (nextNumber > 0) {
								// A failed fetch is skipped, not retried, so the list may end
								// shorter than the loaded count.
								try {
									nativeAds.add(listNativeAdsManager.nextNativeAd());
								} catch (Exception e) {
									e.printStackTrace();
								}
								nextNumber--;
							}
							ad_number = nativeAds.size();
						} else {
							b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_LOADADS_SUCCESSFUL_DEACTIVITE");
							nextNumber = 0;
						}

						// The loop counts nextNumber down to zero and the other branch sets it to
						// zero, so for a non-negative count the handle's initAd runs after each
						// successful load as well as on error.
						if (nextNumber == 0) {
							MaterialStoreListAdHandle.getInstance().initAd();
						}
					}

					@Override
					public void onAdError(AdError error) {
						setIsLoaded(false);
						LogUtil.i(TAG, "Native ads manager failed to load"
								+ error.getErrorMessage());
						MaterialStoreListAdHandle.getInstance().initAd();
					}
				});
		b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_INIT_LOADADS");
		listNativeAdsManager.loadAds();

	}

	/**
	 * Binds the ad last returned by getNextNativeAd to the view, so that call must come first; a
	 * null view does nothing.
	 */
	public void registerAds(View view, int type) {
		if (view != null) {
			ad.registerViewForInteraction(view);
			switch (type) {
				case TYPE_THEME:
					b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_REGISTER_VIEW_THEME");
					break;
				case TYPE_MUSIC:
					b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_REGISTER_VIEW_MUSIC");
					break;
				case TYPE_STICKER:
					b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_REGISTER_VIEW_STICKER");
					break;
				case TYPE_SOUND_EFFECT:
					b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_REGISTER_VIEW_SOUND_EFFECT");
					break;
				case TYPE_FONT:
					b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_REGISTER_VIEW_FONT");
					break;

			}

		}
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	public NativeAd getNextNativeAd() {
		NativeAd nativeAd = null;
		if (ad_number > 0) {

			// Decrementing first sets the index used below to size - ad_number - 1. With two ads,
			// the first call leaves ad_number 1 and picks index 0, and the second leaves 0 and
			// picks index 1. A third call reaches the reload branch and returns null.
			ad_number--;

			// The previously handed-out ad is unregistered from its view before the next one
			// replaces it.
			if (ad != null) {
				ad.unregisterView();
				ad = null;
			}

			if (nativeAds != null && nativeAds.size() > 0) {

				// The switch picks a string key from the same index read below, with indexes above
				// 5 sharing one key.
				switch (nativeAds.size() - ad_number - 1) {
					case 0:
						b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_INDEX_1");
						break;
					case 1:
						b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_INDEX_2");
						break;
					case 2:
						b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_INDEX_3");
						break;
					case 3:
						b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_INDEX_4");
						break;
					case 4:
						b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_INDEX_5");
						break;
					case 5:
						b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_INDEX_6");
						break;
					default:
						b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_INDEX_6PLUS");
						break;
				}
				ad = nativeAds.get(nativeAds.size() - ad_number - 1);
				nativeAd = ad;
			} else {
				b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_LOWER_0_THEN_LOADADS_1");
				// Reloading refills the list through onAdsLoaded; this call still returns null.
				listNativeAdsManager.loadAds();
			}
		} else {
			b_2.a(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_LOWER_0_THEN_LOADADS_2");
			listNativeAdsManager.loadAds();
		}
		return nativeAd;
	}

	/**
	 * Returns adId unless it is null or empty, in which case the type-based id is used.
	 */
	private String getAdId(String adId, String normalId) {
		if (adId == null || adId.equals("")) {
			return normalId;
		} else {
			return adId;
		}
	}
}
