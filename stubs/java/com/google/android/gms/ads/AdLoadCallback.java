// Stand-in for play-services-ads (not served): full-screen ad load result.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** Reports the no-fill that every load here ends with. */
    public static void loadFails(AdLoadCallback<?> callback) {
        LoadAdError.noFill(callback::onAdFailedToLoad);
    }
}
