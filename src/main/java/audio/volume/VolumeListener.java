/*
 * Callback a volume watcher calls with each new music volume.
 */
package audio.volume;

public interface VolumeListener {
    /**
     * Music stream volume as a fraction of its maximum.
     */
    void onVolumeChanged(float volume);
}
