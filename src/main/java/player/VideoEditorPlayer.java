/*
 * Adapts VideoPlayer to the IMediaPlayer listener interface. Each setter stores one listener of
 * its kind, and prepareAsync reports readiness through them on the main thread. onPlaybackEnd
 * becomes onCompletion. reset and prepare map onto release and prepareAsync, so neither blocks or
 * reports a result by itself.
 */
package player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import hl.productor.avplayer.VideoPlayer;
import hl.productor.ijk.media.player.IMediaPlayer;

/**
 * The editor's player: a VideoPlayer that reports its events to ijkplayer-style listeners.
 */
public class VideoEditorPlayer extends VideoPlayer implements IMediaPlayer {
    /**
     * Bound to the main looper, so every prepare callback runs on the UI thread and only after the
     * prepare call has returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean video;
    private float volume = 1f;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnPreparedListener onPreparedListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;

    /** video: the source has a picture whose size is reported once prepared. */
    public VideoEditorPlayer(Context context, boolean video) {
        this.video = video;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void reset() {
        release();
    }

    public void prepare() {
        prepareAsync();
    }

    /** Reports prepared (a local file is buffered whole), or an error when no source was read. */
    public void prepareAsync() {
        // Listeners are read when the posted task runs, so a listener set just after prepareAsync
        // is still called.
        handler.post(() -> {
            // A duration of 0 or less counts as no readable source: onError gets what 1 and extra
            // 0, and no other listener hears anything.
            if (getDuration() <= 0) {
                if (onErrorListener != null) {
                    onErrorListener.onError(this, 1, 0);
                }
                return;
            }
            // Order is buffering at 100 percent, then the size (video only), then prepared.
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(this, 100);
            }
            if (video && onVideoSizeChangedListener != null) {
                // The last two arguments report a square 1:1 sample aspect.
                onVideoSizeChangedListener.onVideoSizeChanged(this, getVideoWidth(), getVideoHeight(), 1, 1);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    public void setVolume(float left, float right) {
        volume = Math.max(left, right);
    }

    @Override
    protected void onPlaybackEnd() {
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }
}
