/*
 * Hands out a new VolumeRatioCalculator on every createCalculator call.
 */
package audio.volume;

public class CalculatorProvider {

    public VolumeRatioCalculator createCalculator() {
        return new VolumeRatioCalculator();
    }
}
