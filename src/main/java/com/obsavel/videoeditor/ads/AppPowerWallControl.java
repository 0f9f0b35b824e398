/*
 * Opens or preloads app-wall ad screens from two providers through one lazily created instance.
 * onShowMobvista fills MobVista's property map with app resource ids and starts the wall.
 * onShowBralavo configures and shows an AppwallAd. loadBralavoAd builds the same configured wall
 * and calls fill, counting attempts in load_i so only three loads happen per instance.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.bralavo.ad.appwall.api.AppwallAd;
import com.bralavo.ad.appwall.api.AppwallConfig;
import com.mobvista.msdk.out.MvWallHandler;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.Map;

public class AppPowerWallControl {
	private static AppPowerWallControl mAppPower;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AppPowerWallControl getInstace() {
		if (mAppPower == null) {
			mAppPower = new AppPowerWallControl();
		}
		return mAppPower;
	}
	

	// MobVista widget
	public void onShowMobvista(Context context){
		// 1.get properties
		Map<String, Object> properties = MvWallHandler.getWallProperties(VideoEditorApplication.mobvistaWallUnitId);
		// 2.set UI properties
		properties.put("wall_title_background_id", R.drawable.market_actionbar_bgcolor);
		// Every value is a resource id from the app's R class; they must all be in the map before
		// the MvWallHandler constructor below reads it.
		properties.put("wall_main_background_id", R.color.white);
		properties.put("wall_tab_background_id", R.color.theme_color);
		properties.put("wall_tab_line_background_id", R.color.mobvista_indicator_color);
		properties.put("wall_button_background_id", R.drawable.btn_download_material);
		properties.put("wall_load_id", R.layout.mobvista_wall_click_loading_custom);
		properties.put("wall_button_background_id", R.drawable.btn_download_material);
		properties.put("wall_load_id", R.layout.mobvista_wall_click_loading_custom);
		// 3.new wall handle use properties
		MvWallHandler wall = new MvWallHandler(properties,context);
		// 4.show wall
		wall.startWall();
	}
	
	// MoPower
	public void onShowBralavo(Context context){
		// The placement id string is passed as written; the wall config mirrors the one in
		// loadBralavoAd.
		AppwallAd ad = new AppwallAd(context, "BRALAVO_PLACEMENT_ID");
		// Each setter receives a resource id (drawable, color or string), not a resolved color or
		// text value.
		AppwallConfig config = new AppwallConfig();
		config.setmBackRes(R.drawable.ic_back_white);
		config.setmTitleBackgroundColor(R.color.theme_color);
		config.setmTitleText(R.string.bralavo_appwall_title);
		config.setmTitleColor(R.color.white);
		config.setmTabBackgroundColor(R.color.theme_color);
		config.setmTabTextColor(R.color.mobvista_indicator_color);
		config.setmTabTextColorNormal(R.color.white);
		config.setmUnderLineColor(R.color.mobvista_indicator_color);
		config.setmDownloadColor(R.color.bralavo_appwall_download_btn_color);
		ad.setConfig(config);
		// 3.show
		ad.show();
	}
    
	/**
	 * Counts loadBralavoAd calls that reached fill and is never reset, so with the check below
	 * only calls with load_i at 0, 1 and 2 load an ad.
	 */
	private int load_i = 0;

	public void loadBralavoAd(Context context){
		
		if (load_i <= 2 ) {
			

			// The analytics event is logged once per attempted load, before the ad is built.
			MobclickAgent.onEvent(context, "ADS_APPWALL_BRALAVO_LOAD");
			// 1.init
			AppwallAd ad = new AppwallAd(context, "BRALAVO_PLACEMENT_ID");
			// 2.ui config
			AppwallConfig config = new AppwallConfig();
			config.setmBackRes(R.drawable.ic_back_white);
			config.setmTitleBackgroundColor(R.color.theme_color);
			config.setmTitleText(R.string.bralavo_appwall_title);
			config.setmTitleColor(R.color.white);
			config.setmTabBackgroundColor(R.color.theme_color);
			config.setmTabTextColor(R.color.mobvista_indicator_color);
			config.setmTabTextColorNormal(R.color.white);
			config.setmUnderLineColor(R.color.mobvista_indicator_color);
			config.setmDownloadColor(R.color.bralavo_appwall_download_btn_color);
			ad.setConfig(config);
			// 3.load ad
			ad.fill();
			
			// Incremented only after fill returns, so an attempt that throws above is not counted.
			load_i++;
		}
			
	}
	
}
