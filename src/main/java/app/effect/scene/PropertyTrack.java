package app.effect.scene;

public class PropertyTrack {
    public TrackProperty property = TrackProperty.Unkown;
    public float[] values = null;
    public int mode = 0;

    /**
     * Samples the track at the given time. Mode 1 steps between frames,
     * any other mode interpolates linearly; past the end the last value is held.
     */
    public float sample(float time, float frameRate) {
        // Frame index is time times rate, e.g. 0.5 s at 30 fps is frame 15.0, so values[15] at
        // weight 1.
        float frame = time * frameRate;
        int index = (int) Math.floor(frame);
        // A negative time floors to a negative index and passes this check, so times must be
        // non-negative.
        if (index <= this.values.length - 1) {
            if (this.mode == 1) {
                return this.values[index];
            }
            // Fractional part of the frame: frame 2.25 blends values[2] at 0.75 with values[3] at
            // 0.25.
            float v = frame - index;
            float[] samples = this.values;
            // The neighbour index is clamped so the last frame blends with itself instead of
            // reading past the end.
            return (this.values[index] * (1.0f - v)) + (samples[Math.min(index + 1, samples.length - 1)] * v);
        }
        // Past the last frame the final value is held.
        float[] lastValues = this.values;
        return lastValues[lastValues.length - 1];
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
