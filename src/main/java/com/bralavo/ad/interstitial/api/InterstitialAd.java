/*
 * Public entry point for an interstitial ad that forwards every call to an InterstitialAdImpl
 * built for the given activity and unit id. The nested Type and ERROR classes hold integer
 * constants for display styles and error kinds.
 */
package com.bralavo.ad.interstitial.api;

import android.app.Activity;

import com.bralavo.ad.interstitial.impl.InterstitialAdImpl;

public class InterstitialAd {

	private InterstitialAdImpl delegate;
	
	public InterstitialAd(Activity activity, String unitId) {
		
		delegate = new InterstitialAdImpl(activity, unitId);
	}
	
	/**
	 * Set the advertising material to display type
	 */
	public void setType(int type){
		delegate.setType(type);
	}
	
	/**
	 * Set the advertising types of  
	 */
	public void setCategory(int category){
		delegate.setCategory(category);
	}
	
	/**
	 * Set the AdListener
	 */
	public void setAdListener(InterstitialAdListener listener){
		delegate.setAdListener(listener);
	}
	
	/**
	 * Set the display config
	 */
	public void setInterstitialConfig(InterstitialConfig config){
		delegate.setInterstitialConfig(config);
	}
	
	public void fill(){
		// The facade keeps no loading state of its own, so any ordering rules between fill and
		// show are the delegate's.
		delegate.fill();
	}
	
	public void show(){
		delegate.show();
	}
	
	/**
	 * Ad Types of
	 */
	public class Type{
		public static final int FULLSCREEN = 1;
		public static final int DIALOG = 2;
		public static final int HALFSCREEN = 3;
	}
	
	/**
	 * ERROR Message
	 */
	public class ERROR{
		public static final int NETWORK_ERROR = 1;
		public static final int SERVER_ERROR = 2;
		public static final int INIT_ERROR = 3;
		public static final int ACTIVITY_ERROR = 4;
	}
	
}
