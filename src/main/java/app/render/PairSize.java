/*
 * Mutable width and height pair; every adjusting method changes the values in place rather than
 * returning a new pair.
 */
package app.render;

public class PairSize
{
    private int width;
    private int height;

    public PairSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Integer division truncates, so 1085 aligned to 16 becomes 1072; an alignment of 0 throws
     * ArithmeticException.
     */
    public void alignTo(int alignment) {
        width /= alignment;
        width *= alignment;
        height /= alignment;
        height *= alignment;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getMax() {
        return Math.max(width, height);
    }

    public void clampMin(int minSize) {
        width = Math.max(minSize, width);
        height = Math.max(minSize, height);
    }

    public int getMin() {
        return Math.min(width, height);
    }

    public void snapTo(int[] edges, int snapRange) {
        // After a snap the value equals that edge, so a later edge within range of it can move it
        // again.
        for (int i = 0; i < edges.length; i++) {
            if (Math.abs(width - edges[i]) <= snapRange) width = edges[i];
            if (Math.abs(height - edges[i]) <= snapRange) height = edges[i];
        }
    }

    public void scale(double zoom) {
        // The compound assignment truncates back to int: 101 at zoom 0.5 becomes 50.
        width *= zoom;
        height *= zoom;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
