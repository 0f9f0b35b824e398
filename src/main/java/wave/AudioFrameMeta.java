/*
 * An immutable value: all three fields are final and set only in the constructor.
 */
package wave;

/** One waveform sample: its amplitude, its time (ms) and whether a beat falls on it. */
public class AudioFrameMeta {
    public final short amplitude;
    public final long time;
    public final boolean beat;

    public AudioFrameMeta(short amplitude, long time, boolean beat) {
        this.amplitude = amplitude;
        this.time = time;
        this.beat = beat;
    }
}
