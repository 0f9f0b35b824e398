/*
 * Enum with a single constant, so code that branches on it has only the centered case.
 */
package wave;

/** Where the waveform's bars stand in the line. */
public enum StyleGravity {
    CENTER
}
