/*
 * Keeps a VolumeListener informed of the music-stream volume as mapped by EditorConstants. start
 * seeds lastVolume and reports it before registering for changes. onChange then re-reads the
 * volume and its maximum on every notification and reports only values that differ from the last
 * one. stop unregisters, and a later start reads and reports the value again.
 */
package volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

/**
 * Observes the system {@link AudioManager#STREAM_MUSIC} volume via {@link ContentObserver}.
 *
 * <p>On each change, the observer reads the current volume and max volume from
 * {@link AudioManager}, converts them to a float using {@link EditorConstants},
 * and delivers it to the {@link VolumeListener} when it differs from the last one.
 */
public final class VolumeObserver extends ContentObserver {

    private final Context context;
    private final AudioManager audioManager;
    private final EditorConstants volumeMapper;
    private final VolumeListener listener;
    /**
     * Stays 0 until start() reads the first value.
     */
    private float lastVolume;

    /**
     * Creates a new observer instance.
     *
     * @param handler        handler used by the underlying {@link ContentObserver}
     * @param context        context used to access services and content resolver
     * @param volumeMapper   mapper converting raw volume ints to a float
     * @param listener       callback that receives volume updates
     */
    public VolumeObserver(final Handler handler, final Context context, final EditorConstants volumeMapper, final VolumeListener listener) {
        super(handler);
        this.context = context;
        // Looked up once at construction; every later read goes through this manager.
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volumeMapper = volumeMapper;
        this.listener = listener;
    }

    /**
     * Returns true if the next volume is different from the last one delivered.
     *
     * @param nextVolume latest computed volume
     * @return true when the volume changed
     */
    private boolean hasVolumeChanged(final float nextVolume) {
        // Exact float comparison: a repeat of the same mapped value gives no callback, while NaN
        // never equals itself and would be reported every time.
        return nextVolume != this.lastVolume;
    }

    /**
     * Reads the current music stream volume and converts it with the volume mapper.
     *
     * @return current mapped volume
     */
    private float readVolumeFraction() {
        final int volume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return this.volumeMapper.toFraction(volume, maxVolume);
    }

    /**
     * Delivers the last known volume to the listener.
     */
    private void notifyListener() {
        this.listener.onVolumeChanged(this.lastVolume);
    }

    /**
     * Registers the content observer and emits the initial volume.
     */
    public void start() {
        // Read and reported before registering, so the listener gets a value even if no setting
        // ever changes.
        this.lastVolume = readVolumeFraction();
        notifyListener();
        // Because descendants are included, a change to any system setting triggers onChange, not
        // only volume changes, which is why onChange filters by value.
        this.context.getContentResolver().registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            this
        );
    }

    /**
     * Unregisters the content observer.
     */
    public void stop() {
        // After this, no more onChange calls arrive until start() registers again.
        this.context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(final boolean selfChange) {
        super.onChange(selfChange);
        // When a Handler was given, this runs on that Handler's thread, so the listener is called
        // on that thread as well.
        final float nextVolume = readVolumeFraction();
        if (hasVolumeChanged(nextVolume)) {
            this.lastVolume = nextVolume;
            notifyListener();
        }
    }
}
