package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the latest batch of Facebook native ads for My Studio; each successful load
 * replaces the whole batch.
 */
public class FaceBookNativeAdForMyStudio {

    private static final String TAG ="FaceBookNativeAdForMyStudio";
    private static FaceBookNativeAdForMyStudio mFaceBookNativeAd = null;
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_MYSTUDIO";
    private final int AD_NUMBER = 4;

    public Material material;
    public int ad_number = 0;
    private NativeAdsManager listNativeAdsManager;
    private List<NativeAd> nativeAds;
    private Context mContext;
    private Boolean isFirstShowAd = true;
    public String mPalcementId = "";
    private boolean isLoaded = false;
    private int loadAdNumber=0;
    public static FaceBookNativeAdForMyStudio getInstace() {
        if (null == mFaceBookNativeAd) {
            mFaceBookNativeAd = new FaceBookNativeAdForMyStudio();
        }
        return  mFaceBookNativeAd;
    }

    public Boolean getFirstShowAd() {
        return isFirstShowAd;
    }


    /**
     * Ads are taken in list order using the count left: with 4 ads and 4 left, index 0 comes
     * first, then 1, 2, 3. A load starts after the last one is taken, or whenever no ad can be
     * returned.
     */
    public NativeAd getNextNativeAd() {
        NativeAd nativeAd = null;
        if(ad_number>0 && nativeAds.size() > 0 )
        {
            nativeAd = nativeAds.get(nativeAds.size()-ad_number);
            ad_number--;
            if(ad_number==0)
            {
                listNativeAdsManager.loadAds();
            }
        }

        if( nativeAd == null )
        {
            // This also runs when the list is empty, but throws if no successful load has ever
            // created the list.
            listNativeAdsManager.loadAds();
        }
        else
        {
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError error) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    LogUtil.d(TAG, "facebook Ad Clicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            });
        }
        return nativeAd;
    }

    public FaceBookNativeAdForMyStudio() {

    }

    /**
     * Each call builds a new manager and starts a load; an existing manager is not reused.
     */
    public void initNativeAd(final Context context, int version, String platcementId) {

        LogUtil.d(TAG, "facebook Native ads manager init");
        this.mContext = context;
        String mPlacementId = PLACEMENT_ID_NORMAL;
        mPalcementId = mPalcementId.equals("") ? getAdId(platcementId, mPlacementId) : mPalcementId;

        listNativeAdsManager = new NativeAdsManager(mContext,mPalcementId,AD_NUMBER);
        listNativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                if (loadAdNumber > 0) {
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        ToastUtil.show("fb工作室：成功");
                    }
                }
                loadAdNumber++;
                LogUtil.d(TAG, "facebook Native ads manager load success");

                if(nativeAds == null)
                {
                    nativeAds = new ArrayList<>();
                }
                // The old batch is cleared before the new count is read, so the count and the list
                // stay in step.
                nativeAds.clear();
                ad_number = listNativeAdsManager.getUniqueNativeAdCount();
                int adNumber = ad_number;
                LogUtil.d(TAG,"facebook ad_number为"+ad_number);
                setIsLoaded(true);
                // VIP users get no ads and no Material. The count is still set from the load, so
                // the list stays empty while the count is above zero.
                if(!AppSettings.isVip(context))
                {
                    while(adNumber>0)
                    {
                        try {
                            // If fetching one ad fails it is skipped and the loop goes on; the
                            // count is then reset to the number of ads actually added.
                            nativeAds.add(listNativeAdsManager.nextNativeAd());
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        adNumber--;
                    }
                    ad_number = nativeAds.size();
                    material = new Material();
                    // Ad type 1 marks this Material as the ad entry.
                    material.setAdType(1);
                }

            }

            @Override
            public void onAdError(AdError adError) {
                if (loadAdNumber > 0) {
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        ToastUtil.show("fb工作室：失败");
                    }
                }
                loadAdNumber++;
                // On failure the Material is cleared and the My Studio ad handle starts its ad
                // setup again.
                material=null;
                LogUtil.d(TAG,"facebook Native ads manager failed to load"+adError.getErrorMessage());
                setIsLoaded(false);
                MyStudioAdHandle.getInstance().initAd();
            }
        });
        listNativeAdsManager.loadAds();


    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public Boolean setFirstShowAd(Boolean isFirstShowAd) {
        this.isFirstShowAd = isFirstShowAd;
        return this.isFirstShowAd;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    private String getAdId(String adId, String defVal)
    {
        return  adId == null || adId.equals("") ? defVal : adId;
    }
}
