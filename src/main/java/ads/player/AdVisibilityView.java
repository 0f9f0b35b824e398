/*
 * Extends AdView with an end screen and a user-can-see-ad flag.
 */
package ads.player;

public interface AdVisibilityView extends AdView {
    void showEndScreen();

    void setVisibility(boolean userCanSeeAd);
}
