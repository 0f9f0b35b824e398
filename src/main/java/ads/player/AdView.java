/*
 * Declares the render side of the ad player that a presenter drives once bound through
 * setPresenter: it closes, shows alert dialogs and URLs, pauses, resumes, reloads, restarts and
 * seeks playback, sets orientation, and shows a call-to-action that takes two callbacks.
 */
package ads.player;

import android.content.DialogInterface;

import ads.contract.ActionCallback;

/**
 * Interface for the Vungle ad view render.
 */
public interface AdView {
    void setPresenter(AdPresenter presenter);

    String getWebsiteUrl();

    void close();

    void showAlertDialog(final String title, final String message, final String positiveBtnText, final String negativeBtnText,
                         final DialogInterface.OnClickListener listener);

    void openUrl(final String url);

    void onAdShown();

    void reloadAd();

    void pauseAd();

    void resumeAd();

    void setOrientation(int orientation);

    void showCallToAction(final String postRollAction, final String redirectUrl,
                          com.vungle.warren.utility.a_2.f_2 leftCallback, ActionCallback actionCallback);

    void prepareAd();

    void seekTo(long mediaPlayTime);

    boolean isVideoPlaying();

    void restartAd();
}
