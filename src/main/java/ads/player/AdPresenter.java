/*
 * Declares the presenter contract for the ad player: it extends BaseContract.Presenter, is
 * attached to an AdView together with a SettingsStore, and reports ad events and VungleException
 * errors through the nested AdEventListener.
 */
package ads.player;

import ads.contract.BaseContract;
import app.settings.SettingsStore;

import com.vungle.warren.error.VungleException;

public interface AdPresenter extends BaseContract.Presenter {
    void start();

    void setAdEventListener(AdEventListener listener);

    void setVideoProgress(int progress);

    void setOrientationLock(int orientation);

    void attachAd(AdView view, SettingsStore settings);

    void setAdWebView(SettingsStore settings);

    void setAdDelegate(SettingsStore settings);

    void notifyAdComplete();

    boolean isAdReady();

    interface AdEventListener {

        void onAdEvent(String adId, String event, String url);

        void onAdError(VungleException error, String string);
    }
}
