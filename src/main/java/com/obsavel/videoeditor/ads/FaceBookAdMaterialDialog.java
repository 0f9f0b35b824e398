/*
 * Keeps a queue of Facebook native ads for the material dialog, filled in batches of up to five by
 * a NativeAdsManager. initNativeAd picks the placement id, creates the manager once and starts a
 * load. onAdsLoaded appends each unique ad to the deque, while onAdError resets state and passes
 * control to MaterialStoreIncentiveAdHandle. getNextNativeAd hands ads out one at a time,
 * unregistering the previous one and starting a refill when the queue runs empty. The isLoading
 * flag stops the empty-queue path from starting a load while one is in flight.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.MaterialStoreIncentiveAdHandle;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;

import lib.image.loader.core.assist.ImageSize;

import java.util.ArrayDeque;
import java.util.Deque;

public class FaceBookAdMaterialDialog implements NativeAdsManager.Listener{
	private static final String TAG = "MaterialDialog";
	private final String PLACEMENT_ID_LABS = "";
	private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID_NORMAL";
	private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID_LITE";
	/**
	 * The largest number of ads requested per batch, passed to the NativeAdsManager.
	 */
	private final int AD_NUMBER = 5;
	private Context mContext;
 	private static FaceBookAdMaterialDialog mFaceBookNativeAd = null;
 	
	/**
	 * native ad
	 */
	public NativeAd ad;

	private NativeAdsManager listNativeAdsManager = null; //本地广告列表
	/**
	 * Starts true, so calling getNextNativeAd on an empty queue before the first callback does not
	 * start a second load. Only onAdsLoaded and onAdError set it back to false.
	 */
	private boolean isLoading = true;  //是否正在加载
		 
 
	/**
	 * 广告队列
	 */
	private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();


	public Material material;
	/**
	 * Set when the current ad is clicked; only the constructor resets it.
	 */
	public boolean isOnClicked;

	private ImageSize mImageSize;

	private boolean isLoaded = false;
	public String mPalcementId = "";
	/**
	 * 获取广告ID
	 * @param PalcementId
	 * @param defaultPlacementId
	 * @return
	 */
	private String getAdId(String PalcementId,String defaultPlacementId){
		String adId = PalcementId;
		if(adId==null|| adId.equals("")){
			adId = defaultPlacementId;
		}
		return adId;
	}

	public FaceBookAdMaterialDialog() {
		isOnClicked = false;
 	}
	/**
	 * 获取实例
	 * @return
	 */
	public static FaceBookAdMaterialDialog getInstace() {
		if (mFaceBookNativeAd == null)
			mFaceBookNativeAd = new FaceBookAdMaterialDialog();

		return mFaceBookNativeAd;
	} 

	public int getCount(){
		return mNativeAds.size();
	}


 
 
	/**
	 * 获取另一个广告
	 *
	 * @return
	 */
	public NativeAd getNextNativeAd() {
		LogUtil.d(TAG, "faceBook getNativeAd == " + mNativeAds.size());
 		
	    // When the queue has ads, one is handed out. When it is empty, a load may start and the
	    // method returns null.
	    if(getCount() > 0) {
 			
	    	//每次得到新的广告的时候，都要销毁已注册的广告，让其从新注册
	    	if(ad != null) {
	    		// The previous ad is unregistered before the next one is taken, so only the ad
	    		// just handed out stays registered.
	    		ad.unregisterView();
	    		ad = null;
	    	}
	    	LogUtil.d(TAG, "faceBook get next ad sucess");
			ad = mNativeAds.pollFirst();
			// When the last queued ad has just been taken, a refill starts right away, without
			// checking isLoading. The ad just taken is still returned.
			if(getCount() == 0 && listNativeAdsManager!=null){

				LogUtil.d(TAG, "faceBook get new 2");
				listNativeAdsManager.setListener(FaceBookAdMaterialDialog.this);
				listNativeAdsManager.loadAds();
				isLoading = true;
				
			}	

			ad.setAdListener(new NativeAdListener() {
				@Override public void onError(Ad ad, AdError adError) {


				}

				@Override public void onAdLoaded(Ad ad) {

				}

				// Clicks are the only event handled here: they set isOnClicked and, below API
				// level 23, start AdsService.
				@Override public void onAdClicked(Ad ad) {
					isOnClicked = true;
					 boolean isOpen = VideoEditorApplication.isAdsServiceEnabled;
						if (Build.VERSION.SDK_INT<23) {
							mContext.startService(new Intent(mContext, AdsService.class));
						}

				}

				@Override public void onLoggingImpression(Ad ad) {

				}

				@Override public void onMediaDownloaded(Ad ad) {

				}
			});

			return ad;
		} else {
			// On an empty queue, a load starts only if the manager exists and no load is in
			// flight. Null is returned either way, so the caller has to ask again later.
			if(listNativeAdsManager!=null && !isLoading){  //正常刷新
				LogUtil.d(TAG, "faceBook get another 2");
				listNativeAdsManager.setListener(FaceBookAdMaterialDialog.this);
				listNativeAdsManager.loadAds();
				isLoading = true;
			}

		}
	    
		return null;
	}
	

	/**
	 * 初始化原生广告
	 *
	 * @param context
	 * @param palcement_id_version
	 * @param PalcementId
	 */
	public void initNativeAd(Context context, int palcement_id_version, String PalcementId) {
		LogUtil.d(TAG, "faceBook.initNativeAd palcement_id_version:" + palcement_id_version);
		this.mContext = context;
		String defaultPlacementId = "";
		// Version 3 uses the lite id as the default; any other value uses the normal id.
		if(palcement_id_version == 3){
			defaultPlacementId = PLACEMENT_ID_LITE;
		}else{
			defaultPlacementId = PLACEMENT_ID_NORMAL;
		}

		int width = context.getResources().getDisplayMetrics().widthPixels;
		// The image size is the screen width by half that width; for example, 1080 px gives 1080
		// by 540.
		mImageSize = new ImageSize(width, width / 2);

		// The first non-empty id is kept; later calls reuse it whatever PalcementId they pass.
		mPalcementId = mPalcementId.equals("")?getAdId(PalcementId,defaultPlacementId):mPalcementId;

		LogUtil.d(TAG, "faceBook.initNativeAd mPlacementId:" + mPalcementId);

		// The manager is built once with the first id. Later calls reuse it, set the listener
		// again and reload.
		if (listNativeAdsManager == null){
			listNativeAdsManager = new NativeAdsManager(context, mPalcementId, AD_NUMBER);
		}
		listNativeAdsManager.setListener(this);
		listNativeAdsManager.loadAds();
	}

	public boolean isLoaded() {
		return isLoaded;
	}
 
	@Override
	public void onAdError(AdError arg0) {
		// A failed load also clears the material selected for the dialog.
		material = null;
		isLoading = false;
		setLoaded(false);
		LogUtil.d(TAG, "faceBook.onAdError errorCode:" + arg0.getErrorCode() + " errorMsg:" + arg0.getErrorMessage());
		MaterialStoreIncentiveAdHandle.getInstance().initAd();
	}

 	@Override
	public void onAdsLoaded() {
		isLoading = false;
		setLoaded(true);
		
		int adCount = listNativeAdsManager.getUniqueNativeAdCount(); 
		LogUtil.d(TAG, "faceBook.onAdsLoaded ad number:" + adCount);
		// New ads are appended, so ads still queued from an earlier batch are handed out first.
		for (int i = 0; i < adCount; i++) {
		    NativeAd yNativeAd = listNativeAdsManager.nextNativeAd();
		    mNativeAds.addLast(yNativeAd);
		}
		
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
}
