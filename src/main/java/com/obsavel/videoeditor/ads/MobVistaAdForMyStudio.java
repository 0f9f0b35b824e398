/*
 * Fetches native ad campaigns for the "my studio" screen through the MobVista SDK and queues them
 * for display. The shared instance from getInstace must have initNativeAd called first; it fixes
 * the unit id, preloads, and starts the first handler load. The SDK's callbacks on this object
 * fill the queue and set the flags, and getNextAd removes ads from the front. getNextAd also
 * starts a new load when it takes the last ad, or when it finds the queue empty while no load is
 * running. Load errors call initAd on MyStudioAdHandle.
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
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StringUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Acts as the SDK listener for its own handler, so queue, flags and callbacks all live on one
 * object.
 */
public class MobVistaAdForMyStudio implements MvNativeHandler.NativeAdListener {
    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID_MY_STUDIO_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID_MY_STUDIO_LITE";
    private static final String TAG = "MyStudioAd";
    /**
     * Created lazily by getInstace and shared by all callers.
     */
    private static MobVistaAdForMyStudio mMobVistaNativeAd;
    /**
     * Built once and kept in a static field.
     */
    private static DisplayImageOptions mOptions;

    private final int AD_NUMBER = 20;
    private final String ID_MY_TARGET_AD_UNITID = "123";

    private final String UNIT_ID_MAIN = "YOUR_MOBVISTA_UNIT_ID_MY_STUDIO_MAIN";
    private final String UNIT_ID_LITE = "YOUR_MOBVISTA_UNIT_ID_MY_STUDIO_LITE";
    private String UNIT_ID = "YOUR_MOBVISTA_UNIT_ID_MY_STUDIO_MAIN";


    /**
     * Built on the first init only; later inits reuse it.
     */
    public MvNativeHandler mNativeHandler;
    /**
     * Starts true, so getNextAd does not issue a load before the first callback; true while a load
     * is running, false after either callback.
     */
    private boolean isLoading = true;
    /**
     * Campaigns in delivery order, taken from the front.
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
     * Set by both load callbacks: true on success, even with no ads, and false on error.
     */
    private boolean isLoaded = false;

    public static MobVistaAdForMyStudio getInstace() {
        if (mMobVistaNativeAd == null) {
            mMobVistaNativeAd = new MobVistaAdForMyStudio();
        }
        if (mOptions == null) {
            mOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).cacheOnDisk(true).build();
        }
        return mMobVistaNativeAd;
    }

    /**
     * Chooses ids, preloads, then loads. Exceptions are printed and ignored, leaving the queue as
     * it was.
     */
    public void initNativeAd(Context context, int mStatus, String mobvista_mystudio_unit_id) {
        try {
            LogUtil.d(TAG, " MobVista init");
            mContext = context;
            String placementId = PLACEMENT_ID_NORMAL;
            String unitId = UNIT_ID_MAIN;

            // Status 3 picks the lite ids; 1 and every other value use the normal/main ids.
            if (mStatus == 1) {
                placementId = PLACEMENT_ID_NORMAL;
                unitId = UNIT_ID_MAIN;
            } else if (mStatus == 3) {
                placementId = PLACEMENT_ID_LITE;
                unitId = UNIT_ID_LITE;
            }

            int width = context.getResources().getDisplayMetrics().widthPixels;

            // Half-height size, e.g. 1440 px wide gives 1440 x 720.
            mImageSize = new ImageSize(width, width / 2);
            mPlacementId = placementId;
            // The first call fixes the unit id: the passed id if StringUtil.isNotEmpty accepts it,
            // otherwise the default above. Once non-empty, mUnitId is kept on every later call.
            mUnitId = mUnitId.equals("") ? getAdId(mobvista_mystudio_unit_id, unitId) : mUnitId;
            // Comes after the assignments because preloadNative reads mPlacementId and mUnitId
            // from the fields.
            preloadNative();

            Map<String, Object> properties = MvNativeHandler.getNativeProperties(mUnitId);
            properties.put("facebook_placementid", placementId);
            properties.put("ad_num", AD_NUMBER);
            if (mNativeHandler == null) {
                mNativeHandler = new MvNativeHandler(properties, context);
            }
            // Set each time so the reused handler reports to this instance.
            mNativeHandler.setAdListener(this);
            mNativeHandler.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the front campaign, or null if none are queued.
     */
    public Campaign getNextAd() {
        LogUtil.d(TAG, " MobVista get nextAd mCampaigns.size() == " + mCampaigns.size());
        if (mCampaigns.size() > 0) {
            LogUtil.d(TAG, " MobVista get ad sucess");
            if (mCampaign != null) {
                mCampaign = null;
            }
            mCampaign = mCampaigns.pollFirst();
            // Taking the last ad starts a refill, e.g. the 20th take from a batch of 20.
            if (mCampaigns.size() == 0 && mNativeHandler != null) {
                LogUtil.d(TAG, " MobVista get ad size 0");
                isLoading = true;
                mNativeHandler.load();
            }
            return mCampaign;
        } else {
            // On an empty queue a new load starts only when none is running, which avoids
            // duplicate requests from repeated calls.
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
     * Releases the handler without clearing the field, so a later init reuses it.
     */
    public void release() {
        if (mNativeHandler != null) {
            mNativeHandler.release();
        }
    }

    @Override
    public void onAdLoaded(List<Campaign> list, int i) {
        LogUtil.d(TAG, " MobVista load sucess == " + (list == null ? 0 : list.size()));
        MobclickAgent.onEvent(mContext, "ADS_MYSTUDIO_INIT_MOBVISTA_SUCCESS");
        isLoading = false;
        setLoaded(true);
        if (list != null && list.size() > 0) {
            for (Campaign campaign : list) {
                mCampaigns.addLast(campaign);
            }
        }
    }

    /**
     * Stores non-null decoded images under their URI; failed loads are only logged.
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
        MobclickAgent.onEvent(mContext, "ADS_MYSTUDIO_INIT_MOBVISTA_FAILED", message);
        isLoading = false;
        setLoaded(false);
        MyStudioAdHandle.getInstance().initAd();
    }

    @Override
    public void onAdClick(Campaign campaign) {
        LogUtil.d(TAG, " MobVista click");
        MobclickAgent.onEvent(mContext, "ADS_MYSTUDIO_CLICK_MOBVISTA");
    }

    @Override
    public void onAdFramesLoaded(List<Frame> list) {

    }

    /**
     * Returns the live table that the image listener keeps adding to.
     */
    public Hashtable<String, Bitmap> getAdsBitmap() {
        return mAdsBitmap;
    }


    /**
     * Asks the SDK to preload up to 20 ads, layout type 0, for the current unit and placement.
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
