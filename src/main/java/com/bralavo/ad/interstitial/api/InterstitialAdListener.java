package com.bralavo.ad.interstitial.api;

/**
 * Callbacks for the interstitial ad's load, show, click and close events.
 */
public interface InterstitialAdListener {
  
	/**
	 * The ad is loaded successful call back
	 */
    public void onAdLoaded();

    /**
     * Call failure Callback loading ads, in case there is an error code
     */
    public void onLoadError(int code);

    /**
     * Call the Callback when in response to clicking on advertising events
     */
    public void onAdClicked();

    /**
     * Show advertising events when the callback
     */
    public void onAdShowed();

    /**
     * Close the ad event callback
     */
    public void onAdClose();
}
