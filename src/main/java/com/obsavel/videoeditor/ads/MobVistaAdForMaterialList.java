/*
 * Keeps a queue of native ad campaigns fetched through the MobVista SDK for the material list
 * screen and hands them out one at a time. Callers get the shared instance from getInstace, call
 * initNativeAd once with a context, a status code and an optional unit id, and then take ads with
 * getNextAd. The SDK reports back through the NativeAdListener callbacks on this same object.
 * Successful loads append campaigns to the queue and set the loaded flag. Errors clear that flag
 * and call initAd on MaterialStoreListAdHandle.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.ads.handle.MaterialStoreListAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StringUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MobVistaAdForMaterialList implements MvNativeHandler.NativeAdListener {
    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID_MATERIAL_LIST_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID_MATERIAL_LIST_LITE";
    private static final String TAG = "materialList";
    /**
     * Created lazily by getInstace, so every caller shares one queue and one handler.
     */
    private static MobVistaAdForMaterialList mMobVistaNativeAd;
    /**
     * Built once on the first getInstace call and kept for the life of the process, since it is
     * static.
     */
    private static DisplayImageOptions mOptions;

    private final int AD_NUMBER = 20;
    private final String ID_MY_TARGET_AD_UNITID = "123";

    private final String UNIT_ID_MAIN = "YOUR_MOBVISTA_UNIT_ID_MATERIAL_LIST_MAIN";
    private final String UNIT_ID_LITE = "YOUR_MOBVISTA_UNIT_ID_MATERIAL_LIST_LITE";
    private String UNIT_ID = "YOUR_MOBVISTA_UNIT_ID_MATERIAL_LIST_MAIN";


    /**
     * Created on the first initNativeAd call only; later calls reuse it with the properties it was
     * first built from.
     */
    public MvNativeHandler mNativeHandler;
    private boolean isLoading = true;
    /**
     * Ads are taken from the front and added at the back, so they are shown in the order the SDK
     * delivered them.
     */
    private Deque<Campaign> mCampaigns = new ArrayDeque<Campaign>();
    /**
     * Image URI to decoded bitmap, filled only by mImageLoadingListener when a load yields a
     * non-null bitmap.
     */
    private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();

    private Campaign mCampaign; //mob vista ads data
    private ImageSize mImageSize; //mob vista ad image size
    private Context mContext;
    private int ErrorNumBer = 0;
    private String mPlacementId = "";
    public String mUnitId = "";
    /**
     * Read through isLoaded(); true after any onAdLoaded callback, even one with an empty list,
     * and false after onAdLoadError.
     */
    private boolean isLoaded = false;

    public static MobVistaAdForMaterialList getInstace() {
        if (mMobVistaNativeAd == null) {
            mMobVistaNativeAd = new MobVistaAdForMaterialList();
        }
        if (mOptions == null) {
            mOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).cacheOnDisk(true).build();
        }
        return mMobVistaNativeAd;
    }

    /**
     * Chooses a placement and unit id from the status code, starts an SDK preload, then asks the
     * handler to load. Any exception is printed and swallowed, so a failed init leaves the queue
     * empty and getNextAd returns null.
     */
    public void initNativeAd(Context context, int mStatus, String adid_mobvista_materiallist_live) {
        try {
            LogUtil.d(TAG, " MobVista init");
            mContext = context;
            String placementId = PLACEMENT_ID_NORMAL;
            String unitId = UNIT_ID_MAIN;

            // Status 3 selects the lite pair; 1 and every other value keep the normal/main pair
            // set just above.
            if (mStatus == 1) {
                placementId = PLACEMENT_ID_NORMAL;
                unitId = UNIT_ID_MAIN;
            } else if (mStatus == 3) {
                placementId = PLACEMENT_ID_LITE;
                unitId = UNIT_ID_LITE;
            }

            int width = context.getResources().getDisplayMetrics().widthPixels;

            // Half-height banner size, e.g. a 1080 px wide screen gives 1080 x 540.
            mImageSize = new ImageSize(width, width / 2);
            mPlacementId = placementId;
            // The unit id is fixed by the first call: if the passed id passes
            // StringUtil.isNotEmpty it is used, otherwise the default chosen above; once mUnitId
            // is non-empty, later calls keep it whatever they pass.
            mUnitId = mUnitId.equals("") ? getAdId(adid_mobvista_materiallist_live, unitId) : mUnitId;
            // Must run after mPlacementId and mUnitId are assigned, because preloadNative reads
            // both fields rather than taking arguments.
            preloadNative();

            Map<String, Object> properties = MvNativeHandler.getNativeProperties(mUnitId);
            properties.put("facebook_placementid", placementId);
            properties.put("ad_num", AD_NUMBER);
            if (mNativeHandler == null) {
                mNativeHandler = new MvNativeHandler(properties, context);
            }
            // Re-registered on every init so callbacks always reach this instance, even when the
            // handler is reused.
            mNativeHandler.setAdListener(this);
            mNativeHandler.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the oldest queued campaign, or null when the queue is empty.
     */
    public Campaign getNextAd() {
        LogUtil.d(TAG, " MobVista get nextAd mCampaigns.size() == " + mCampaigns.size());
        if (mCampaigns.size() > 0) {
            LogUtil.d(TAG, " MobVista get ad sucess");
            if (mCampaign != null) {
                mCampaign = null;
            }
            mCampaign = mCampaigns.pollFirst();
            // Taking the last queued ad starts a refill, so after the SDK delivers 20 ads the 20th
            // call triggers the next load.
            if (mCampaigns.size() == 0 && mNativeHandler != null) {
                LogUtil.d(TAG, " MobVista get ad size 0");
                isLoading = true;
                mNativeHandler.load();
            }
            return mCampaign;
        } else {
            // An empty queue does not start a load here; refills come from initNativeAd or from
            // draining the queue above.
            return null;
        }

    }

    /**
     * Releases the handler but keeps the reference, so a later initNativeAd will reuse the
     * released handler.
     */
    public void release() {
        if (mNativeHandler != null) {
            mNativeHandler.release();
        }
    }

    @Override
    public void onAdLoaded(List<Campaign> list, int i) {
        LogUtil.d(TAG, " MobVista load sucess == " + (list == null ? 0 : list.size()));
        setIsLoaded(true);
        MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_MOBVISTA_SUCCESS");
        isLoading = false;
        if (list != null && list.size() > 0) {
            for (Campaign campaign : list) {
                mCampaigns.addLast(campaign);
            }
        }
    }

    /**
     * Caches successfully decoded ad images by URI; failures are only logged.
     */
    private SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View arg1, Bitmap bitmap) {
            if (bitmap != null) {
                mAdsBitmap.put(imageUri, bitmap);
                LogUtil.d(TAG, " MobVista ads size" + mAdsBitmap.size());
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View arg1, FailReason arg2) {
            LogUtil.d(TAG, " MobVista ads fail" + arg2);
        }
    };

    @Override
    public void onAdLoadError(String message) {
        LogUtil.d(TAG, " MobVista error" + message);
        setIsLoaded(false);
        MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_MOBVISTA_FAILED", message);
        isLoading = false;
        MaterialStoreListAdHandle.getInstance().initAd();
    }

    @Override
    public void onAdClick(Campaign campaign) {
        LogUtil.d(TAG, " MobVista click");
        MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_CLICK_MOBVISTA");
    }

    @Override
    public void onAdFramesLoaded(List<Frame> list) {

    }

    /**
     * Returns the live table, so entries added later by the image listener are visible to the
     * caller.
     */
    public Hashtable<String, Bitmap> getAdsBitmap() {
        return mAdsBitmap;
    }


    /**
     * Asks the SDK to preload up to 20 ads for the current unit and placement, using layout type
     * 0.
     */
    public void preloadNative() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("layout_type", 0);
        properties.put("facebook_placementid", mPlacementId);
        properties.put("unit_id", mUnitId);
        properties.put("ad_num", 20);
        sdk.preload(properties);
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    // Keeps the given ad id when it is usable, otherwise falls back to the default one
    private String getAdId(String newAdId, String oldAdId) {
        try {
            if (StringUtil.isNotEmpty(newAdId)) {
                return newAdId;
            } else {
                return oldAdId;
            }
        } catch (Exception e) {
        }
        return newAdId;
    }
}
