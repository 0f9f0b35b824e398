/*
 * Extends AdView with loading a video file, mute control, playback and queries for playing, cache
 * and progress.
 */
package ads.player;

import java.io.File;

public interface CachedAdView extends AdView {

    void loadVideo(File videoFile, boolean isMuted, int orientation);

    void setMuteState(boolean muted, boolean tryCache);

    void playVideo();

    boolean isPlayingVideo();

    boolean hasCachedVideo();

    int getProgress();
}
