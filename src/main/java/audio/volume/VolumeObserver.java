/*
 * Reports the music-stream volume to a VolumeListener as the ratio computed by the
 * VolumeRatioCalculator. register reads the current ratio, notifies the listener at once, then
 * watches all of Settings.System. Each settings change rereads the ratio, and the listener is
 * notified only when the ratio differs from the cached currentVolume. unregister stops the
 * callbacks.
 */
package audio.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

/**
 * 监听音量
 */
public final class VolumeObserver extends ContentObserver {
    private final AudioManager audioManager;
    private final Context context;
    private final VolumeRatioCalculator calculator;
    private final VolumeListener listener;

    /**
     * Last ratio sent to the listener; it stays 0 until register sets it.
     */
    private float currentVolume;

    public VolumeObserver(Handler handler, Context context, VolumeRatioCalculator calculator, VolumeListener listener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.calculator = calculator;
        this.listener = listener;
    }

    private boolean hasVolumeChanged(float volume) {
        // Exact float comparison works here because the same stream volume and maximum give the
        // same ratio, so an unrelated settings change causes no callback.
        return volume != currentVolume;
    }

    private float readVolumeRatio() {
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return calculator.computeRatio(streamVolume, streamMaxVolume);
    }

    private void notifyListener() {
        listener.onVolumeChanged(currentVolume);
    }

    public void register() {
        currentVolume = readVolumeRatio();
        notifyListener();
        // notifyForDescendants is true, so a change under any Settings.System URI arrives here,
        // not only a volume change.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float volume = readVolumeRatio();
        if (hasVolumeChanged(volume)) {
            currentVolume = volume;
            notifyListener();
        }
    }
}
