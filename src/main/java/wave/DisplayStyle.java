/*
 * A single constant, RECT; no other style exists.
 */
package wave;

/** How the waveform draws its samples. */
public enum DisplayStyle {
    RECT
}
