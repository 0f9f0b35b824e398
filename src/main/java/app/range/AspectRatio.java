/*
 * The larger ratio wins, so neither side overflows. For example, 1920x1080 into 960x960 gives
 * ratios 2 and 1.125, so both sides are divided by 2.
 */
package app.range;

/**
 * Fitting a picture into a frame.
 */
public final class AspectRatio {

    /** The divisor that fits both sides: the larger of picture/frame width and height ratios. */
    public static double fit(double widthRatio, double heightRatio) {
        return Math.max(widthRatio, heightRatio);
    }
}
