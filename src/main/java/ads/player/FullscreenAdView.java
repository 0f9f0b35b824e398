/*
 * Extends AdPresenter with end card, control hiding, volume level, progress updates, URL allowance
 * checks and mute state.
 */
package ads.player;

public interface FullscreenAdView extends AdPresenter {

    void showEndCard();

    void hideControls();

    void setVolumeLevel(final int level, final float ratio);

    void updateProgress(int mediaPlayTime, float seconds);

    boolean isUrlAllowed(final String url);

    void setMuted(boolean isMuted);
}
