/*
 * Holds the pixel layout of a multi-line subtitle bitmap. Every line is a cell of the same height,
 * stacked from the top, with padding on each side. Widths and heights are rounded up to even
 * values. The renderer records each line's width, then reads offsets, baselines and total sizes to
 * draw the text and slice it.
 */
package app.render;

import android.graphics.Paint;

public class SubtitleLineMetrics {
    private int lineCount;
    private int[] lineWidths = null;
    private Paint.FontMetricsInt metrics = null;
    private int textHeight;
    private int padding = 0;

    private float offset = 50.0f;
    public boolean useBottom = false;

    public SubtitleLineMetrics(int lineCount, Paint.FontMetricsInt metrics, int padding, float offset) {
        this.lineCount = lineCount;
        // There is one slot beyond lineCount. getMaxLineWidth scans every slot, and unset slots
        // stay 0.
        this.lineWidths = new int[(lineCount + 1)];
        this.metrics = metrics;
        this.padding = roundUpEven(padding);
        this.offset = offset;
        this.textHeight = metrics.descent - metrics.ascent;
    }

    /**
     * Rounds up to an even number: 5 and 6 both give 6, and 0 stays 0.
     */
    public static int roundUpEven(int value) {
        int next = value + 1;
        return next - (next % 2);
    }

    public int getBaseline(int row) {
        // The baseline sits at the bottom of the line box, raised by the descent, or by the bottom
        // metric when useBottom is set, measured from the top of the bitmap.
        return (getLineOffset(row) + getLineHeight()) - Math.abs(this.useBottom ? this.metrics.bottom : this.metrics.descent);
    }

    public int getLineCount() {
        return this.lineCount;
    }

    public int getLineHeight() {
        // The offset adds a tenth of itself, so the default of 50 adds 10 pixels.
        float extra = this.metrics.descent + this.offset / 10.0f + 5.0f;
        int evenHeight = roundUpEven((int) ((this.metrics.bottom - this.metrics.top) / 2 + extra) + 1);
        int lineHeight = this.useBottom ? roundUpEven(this.metrics.bottom - this.metrics.top) : roundUpEven(this.metrics.descent - this.metrics.ascent);

        // Use the smaller height only while the text still fits into it
        int minHeight = Math.min(evenHeight, lineHeight);
        // The smaller candidate is used only when it leaves at least 2 pixels above textHeight.
        if (this.textHeight <= minHeight - 2) {
            return minHeight;
        }

        return Math.max(evenHeight, lineHeight);
    }

    public int getCellHeight(int row) {
        return getLineHeight() + (this.padding * 2);
    }

    public int getLineWidth(int row) {
        return this.lineWidths[row] + (this.padding * 2);
    }

    public int getPadding(int row) {
        return this.padding;
    }

    public int getLineOffset(int row) {
        return this.padding + getStartOffset(row);
    }

    public int getStartOffset(int row) {
        int lineHeight = getLineHeight() + (this.padding * 2);
        int offset = 0;
        // Each earlier row adds one full cell including padding. Rows past lineCount stop adding.
        for (int index = 0; index < row && index < this.lineCount; index++) {
            offset += lineHeight;
        }
        return offset;
    }

    public int getMargin() {
        return this.padding;
    }

    public int getTotalHeight() {
        // This equals lineCount times getCellHeight.
        return (getLineHeight() * this.lineCount) + ((this.lineCount * this.padding) * 2);
    }

    public int getMaxLineWidth() {
        int maxWidth = 0;
        for (int lineWidth : this.lineWidths) {
            if (maxWidth < lineWidth) {
                maxWidth = lineWidth;
            }
        }
        return maxWidth + (this.padding * 2);
    }

    public void setLineWidth(int line, int width) {
        this.lineWidths[line] = roundUpEven(width);
    }

    public void setTextHeight(int height) {
        this.textHeight = height;
    }
}
