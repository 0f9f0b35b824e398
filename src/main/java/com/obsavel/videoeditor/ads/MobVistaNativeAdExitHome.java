/*
 * Provides the exit-home screen's ad as a single BaseExitHomeAds instance backed by MobVista.
 * initNativeAd resolves the placement and unit ids, preloads, and starts a load through a handler
 * that reports to mNativeAdListener. When campaigns arrive, the listener keeps the first one,
 * calls the inherited initAds and sets the loaded flag. fillAds then binds that campaign's images
 * and texts into the supplied views and registers parentView with the handler. When a load fails,
 * the listener clears the loaded flag and calls ExitAdHandle's initAd.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.b.c_2;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobVistaNativeAdExitHome extends BaseExitHomeAds {
	private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_EXIT_NORMAL";
	private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_EXIT_LITE";
	private final static String TAG = "ExitHome";
	private Context mContext;
	private final int AD_NUMBER = 20;
	private final String ID_MY_TARGET_AD_UNITID = "123";
	private MvNativeHandler mNativeHandler;
	private final String UNIT_ID_MAIN="YOUR_MOBVISTA_UNIT_ID_EXIT_MAIN";
	private final String UNIT_ID_LITE="YOUR_MOBVISTA_UNIT_ID_EXIT_LITE";
	private String mPlacementId = "";
	private Campaign mCampaign;
	private static c_2 mOptions;
	private String mUnitId = "";
	private static MobVistaNativeAdExitHome sMobVistaNativeAdExitHome;
	/**
	 * Private, so the only way to get an instance is through getInstace.
	 */
	private MobVistaNativeAdExitHome(){
		
	}
	public static MobVistaNativeAdExitHome getInstace() {
        if ( sMobVistaNativeAdExitHome== null) {
        	sMobVistaNativeAdExitHome= new MobVistaNativeAdExitHome();
        }

        // The options are static and built only once, and fillAds passes them to every image load.
        if (mOptions == null) {

            mOptions = new c_2.a_2()
                    .a(true).a(Bitmap.Config.RGB_565)
                    .c(true).b(true).a();
        }
        return sMobVistaNativeAdExitHome;
    }

	public void initNativeAd(Context context,String unitId) {
		LogUtil.d(TAG,  " MobVistaNativeAdExitHome init");
		mContext = context;

		mPlacementId = getPlacementId(PLACEMENT_ID_NORMAL,"YOUR_FB_PLACEMENT_ID_EXIT_ALT",PLACEMENT_ID_LITE);
		mPlacementId = "";
		
		// The default unit id comes from the inherited getUnitId, given the main and lite ids.
		String defaultUnitId = getUnitId(UNIT_ID_MAIN,UNIT_ID_LITE);
		// Only the first call with an empty mUnitId resolves an id; after that the stored id is
		// reused and the argument is ignored.
		mUnitId = mUnitId.equals("") ? getAdId(unitId, defaultUnitId) : mUnitId;

		preloadNative();
		Map<String, Object> properties = MvNativeHandler
				.getNativeProperties(mUnitId);
		properties.put("facebook_placementid",mPlacementId);
		properties.put("ad_num", AD_NUMBER);
		// The handler is created once and then reused, so later calls just attach the listener
		// again and reload.
		if(mNativeHandler == null)
			mNativeHandler = new MvNativeHandler(properties,
					mContext);
		// mNativeAdListener is a field initializer, so it is already set by the time any instance
		// method runs.
		mNativeHandler.setAdListener(mNativeAdListener);
		mNativeHandler.load();
	}
	
	public void preloadNative() {
		MobVistaSDK mvSDK = MobVistaSDKFactory.getMobVistaSDK();
		Map<String, Object> preLoadParams = new HashMap<String, Object>();
		preLoadParams.put("layout_type",  0);
		preLoadParams.put("facebook_placementid",  mPlacementId);
		preLoadParams.put("unit_id", mUnitId);
		preLoadParams.put("ad_num", AD_NUMBER);
		mvSDK.preload(preLoadParams);
	}
	
    @Override
	protected void fillAds(ImageView adRreviewImage, ImageView adIcon,
			TextView adBody, TextView adSubtitle, Button downLoadButton,
			FrameLayout parentView) {
    	// Does nothing until a load has succeeded; mCampaign is set only in onAdLoaded, and by
    	// then the handler exists.
    	if(mCampaign!=null){
			VideoEditorApplication.getImageLoader().a(mCampaign.getImageUrl(), adRreviewImage, mOptions);
			VideoEditorApplication.getImageLoader().a(mCampaign.getIconUrl() ,adIcon, mOptions);
			
			adSubtitle.setText(AdUtil.showAdNametitle(mContext,mCampaign.getAppName(),"mobvista",mUnitId));
			adBody.setText(mCampaign.getAppDesc());
			// Falls back to "Install" when the campaign's call-to-action text is null or empty.
			downLoadButton.setText(mCampaign.getAdCall() != null && !mCampaign.getAdCall().equals("")? mCampaign.getAdCall():"Install");
			mNativeHandler.registerView(parentView, mCampaign);
    	}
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
    

	MvNativeHandler.NativeAdListener mNativeAdListener =new MvNativeHandler.NativeAdListener() {
		

		@Override
		public void onAdLoaded(List<Campaign> campaigns, int type) {
			LogUtil.d(TAG,  " MobVista load sucess");
			com.umeng.a.b_2.a(mContext, "ADS_EXIT_INIT_MOBVISTA_SUCCESS");
			if(campaigns!=null){
				if(campaigns.size()>0){
					// Keeps only the first campaign of each batch and drops the rest; every
					// successful load replaces the previous one.
					mCampaign = campaigns.get(0);
					initAds(mContext);
					setIsLoaded(true);
				}
			}
			// Preloads again after every onAdLoaded callback, even when the batch was null or
			// empty.
			preloadNative();
		}

		@Override
		public void onAdLoadError(String message) {
			com.umeng.a.b_2.a(mContext, "ADS_EXIT_INIT_MOBVISTA_FAILED",message);
			LogUtil.d(TAG,  " MobVista error" +
					message);
			// mCampaign is left unchanged here, so fillAds can still show the campaign from an
			// earlier successful load.
			setIsLoaded(false);
			ExitAdHandle.getInstance().initAd();
		}

		@Override
		public void onAdClick(Campaign arg0) {
			LogUtil.d(TAG,  "MobVista click");
			com.umeng.a.b_2.a(mContext, "CLICK_EXIT_HOME_MOBVISTA_AD");
		}

		@Override
		public void onAdFramesLoaded(List<Frame> arg0) {
			
			
		}
    };


}
