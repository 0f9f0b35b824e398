/*
 * Turns a volume and its maximum into a ratio within 0 to 1; for example, 5 of 15 gives 0.333.
 */
package audio.volume;

public class VolumeRatioCalculator {
    public float computeRatio(final int volume, final int volumeMax) {
        float ratio = 0;
        if (volumeMax > 0 && volume > 0) {
            ratio = (float) volume / volumeMax;
            if (ratio > 1) {
                ratio = 1;
            }
        }
        return ratio;
    }
}
