/*
 * Adds progress, end card, progress hiding and call-to-action switching to AdPresenter.
 */
package ads.player;

public interface AdPlaybackView extends AdPresenter {
    void updateProgressBar(final int mediaPlayTime, final float seconds);

    void showEndCard();

    void hideProgress();

    void setCtaEnabled(final boolean enabled);
}
