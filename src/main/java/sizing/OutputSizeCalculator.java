/*
 * calculate takes the short side from the table, derives the long side from the ratio, orients the
 * pair by whether the ratio is at least 1, shrinks it to fit the bound and aligns it.
 */
package sizing;

import app.render.PairSize;

/**
 * Export frame size for a quality level and an aspect ratio (width / height): the shorter side
 * comes from the level, the longer one from the ratio, both aligned to 8.
 */
public class OutputSizeCalculator {
    private static final int[] SHORT_SIDE = {480, 720, 1080, 1080};
    private static final int GIF_SHORT_SIDE = 320;

    private final int quality;
    private final double ratio;
    private final boolean gifMode;
    private final PairSize bound;

    /** bound: the largest size allowed, or null for none. */
    public OutputSizeCalculator(int quality, double ratio, boolean gifMode, PairSize bound) {
        this.quality = quality;
        this.ratio = ratio;
        this.gifMode = gifMode;
        this.bound = bound;
    }

    public PairSize calculate() {
        // Quality is clamped, so -1 gives 480 and 9 gives 1080; GIF mode ignores it.
        int shortSide = gifMode ? GIF_SHORT_SIDE : SHORT_SIDE[Math.max(0, Math.min(quality, SHORT_SIDE.length - 1))];
        // Example: ratio 16/9 at quality 1 gives 720 and round(720 × 1.778) = 1280, so 1280×720;
        // ratio 9/16 gives 720×1280.
        int longSide = (int) Math.round(shortSide * Math.max(ratio, 1 / ratio));
        PairSize size = ratio >= 1 ? new PairSize(longSide, shortSide) : new PairSize(shortSide, longSide);
        if (bound != null && (size.getWidth() > bound.getWidth() || size.getHeight() > bound.getHeight())) {
            // The smaller factor makes both sides fit: 1280×720 under 960×960 scales by 0.75 to
            // 960×540.
            size.scale(Math.min((double) bound.getWidth() / size.getWidth(), (double) bound.getHeight() / size.getHeight()));
        }
        size.alignTo(8);
        return size;
    }
}
