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
import com.obsavel.videoeditor.ads.handle.MaterialStoreAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StringUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Serves native ad campaigns for the material store screen through the MobVista SDK. Callers take
 * the single instance from getInstace, call initNativeAd to pick ids and start loading, and then
 * pull ads with getNextAd. This object is also the SDK listener, so loaded campaigns flow from
 * onAdLoaded into a queue that getNextAd drains front first. A load starts again when the queue
 * runs dry, or when getNextAd finds it empty while no load is running. On an error, control passes
 * to initAd on MaterialStoreAdHandle.
 */
public class MobVistaAdForMaterialStore implements MvNativeHandler.NativeAdListener {
    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID_MATERIAL_STORE_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID_MATERIAL_STORE_LITE";
    private static final String TAG = "MaterialStore";
    /**
     * One shared instance, created on demand by getInstace.
     */
    private static MobVistaAdForMaterialStore mMobVistaNativeAd;
    /**
     * Static image options, built once on the first getInstace call.
     */
    private static DisplayImageOptions mOptions;

    private final int AD_NUMBER = 20;
    private final String ID_MY_TARGET_AD_UNITID = "123";

    private final String UNIT_ID_MAIN = "YOUR_MOBVISTA_UNIT_ID_MATERIAL_STORE_MAIN";
    private final String UNIT_ID_LITE = "YOUR_MOBVISTA_UNIT_ID_MATERIAL_STORE_LITE";
    private String UNIT_ID = "YOUR_MOBVISTA_UNIT_ID_MATERIAL_STORE_MAIN";


    /**
     * Built on the first initNativeAd call; later inits reuse it and only reset the listener and
     * reload.
     */
    public MvNativeHandler mNativeHandler;
    /**
     * Starts true, so getNextAd cannot start a load of its own before the first callback arrives;
     * set true whenever load() is called and false on either load callback.
     */
    private boolean isLoading = true;
    /**
     * FIFO queue of campaigns waiting to be shown.
     */
    private Deque<Campaign> mCampaigns = new ArrayDeque<Campaign>();
    private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();

    private Campaign mCampaign; //mob vista ads data
    private ImageSize mImageSize; //mob vista ad image size
    private Context mContext;
    private int ErrorNumBer = 0;
    private String mPlacementId = "";
    public String mUnitId = "";
    /**
     * True after any successful load callback, even one with an empty list; false after an error.
     */
    private boolean isLoaded = false;

    public static MobVistaAdForMaterialStore getInstace() {
        if (mMobVistaNativeAd == null) {
            mMobVistaNativeAd = new MobVistaAdForMaterialStore();
        }
        if (mOptions == null) {
            mOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).cacheOnDisk(true).build();
        }
        return mMobVistaNativeAd;
    }

    /**
     * Picks placement and unit ids from the status code, preloads through the SDK, then loads
     * through the handler. Exceptions are printed and swallowed.
     */
    public void initNativeAd(Context context, int mStatus, String adid_mobvista_materialstore_live) {
        try {
            LogUtil.d(TAG, " MobVista init");
            mContext = context;
            String placementId = PLACEMENT_ID_NORMAL;
            String unitId = UNIT_ID_MAIN;

            // Status 3 chooses the lite ids; any other value ends up with the normal/main ids.
            if (mStatus == 1) {
                placementId = PLACEMENT_ID_NORMAL;
                unitId = UNIT_ID_MAIN;
            } else if (mStatus == 3) {
                placementId = PLACEMENT_ID_LITE;
                unitId = UNIT_ID_LITE;
            }

            int width = context.getResources().getDisplayMetrics().widthPixels;

            // Stores a half-height size, e.g. width 720 gives 720 x 360.
            mImageSize = new ImageSize(width, width / 2);
            mPlacementId = placementId;
            // Only the first call sets the unit id: the passed id if StringUtil.isNotEmpty accepts
            // it, else the default above. A non-empty mUnitId is kept on later calls.
            mUnitId = mUnitId.equals("") ? getAdId(adid_mobvista_materialstore_live, unitId) : mUnitId;
            // Placed after the two assignments above because preloadNative reads mPlacementId and
            // mUnitId.
            preloadNative();

            Map<String, Object> properties = MvNativeHandler.getNativeProperties(mUnitId);
            properties.put("facebook_placementid", placementId);
            properties.put("ad_num", AD_NUMBER);
            if (mNativeHandler == null) {
                mNativeHandler = new MvNativeHandler(properties, context);
            }
            // Reset on every init so callbacks reach this instance even when the handler is
            // reused.
            mNativeHandler.setAdListener(this);
            mNativeHandler.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes and returns the oldest campaign, or returns null when none are queued.
     */
    public Campaign getNextAd() {
        LogUtil.d(TAG, " MobVista get nextAd mCampaigns.size() == " + mCampaigns.size());
        if (mCampaigns.size() > 0) {
            LogUtil.d(TAG, " MobVista get ad sucess");
            if (mCampaign != null) {
                mCampaign = null;
            }
            mCampaign = mCampaigns.pollFirst();
            // Draining the last ad starts a refill right away, so a later call may find ads ready.
            if (mCampaigns.size() == 0 && mNativeHandler != null) {
                LogUtil.d(TAG, " MobVista get ad size 0");
                isLoading = true;
                mNativeHandler.load();
            }
            return mCampaign;
        } else {
            // With an empty queue a load starts only if none is running, so repeated calls while
            // waiting do not stack load requests.
            if (mNativeHandler != null && !isLoading) {
                LogUtil.d(TAG, " MobVista get ad NextAd load");
                isLoading = true;
                mNativeHandler.load();
            }
            LogUtil.d(TAG, " MobVista get ad NextAd return null");
            return null;
        }


    }

    /**
     * Releases the handler but keeps the field, so a later init reuses the released handler.
     */
    public void release() {
        if (mNativeHandler != null) {
            mNativeHandler.release();
        }
    }

    @Override
    public void onAdLoaded(List<Campaign> list, int i) {
        LogUtil.d(TAG, " MobVista load sucess == " + (list == null ? 0 : list.size()));
        MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INIT_MOBVISTA_SUCCESS");
        isLoading = false;
        setLoaded(true);
        if (list != null && list.size() > 0) {
            for (Campaign campaign : list) {
                mCampaigns.addLast(campaign);
            }
        }
    }

    /**
     * Caches decoded ad images by URI when the bitmap is non-null; failures are only logged.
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
        MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INIT_MOBVISTA_FAILED", message);
        isLoading = false;
        setLoaded(false);
        MaterialStoreAdHandle.getInstance().initAd();
    }

    @Override
    public void onAdClick(Campaign campaign) {
        LogUtil.d(TAG, " MobVista click");
        MobclickAgent.onEvent(mContext, "CLICK_MATERIAL_STORE_MOBVISTA_AD");
    }

    @Override
    public void onAdFramesLoaded(List<Frame> list) {

    }

    /**
     * Returns the live table, not a snapshot.
     */
    public Hashtable<String, Bitmap> getAdsBitmap() {
        return mAdsBitmap;
    }


    /**
     * Preloads up to 20 ads with layout type 0 for the current ids.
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

    public void setLoaded(boolean isLoaded) {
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
