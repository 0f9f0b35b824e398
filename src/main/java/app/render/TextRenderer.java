/*
 * Draws one or more text lines as vector paths on a Canvas, with an optional stroke pass under a
 * fill pass. TextStyle holds the visual settings and builds the base TextPaint. measure lays each
 * line out at x = 0 to fill a SubtitleLineMetrics with line widths and block height. drawText
 * places the lines at a metrics object's per-line paddings and baselines, shifts them by the
 * margin less a shear, and paints them through linear-gradient shaders built from the path bounds.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;

import enjoy.log.Logger;

/**
 * setStyle copies into this object instead of replacing it, so anything holding the style
 * reference sees the new values.
 */
public class TextRenderer
{
    public TextStyle   style;

    public TextRenderer() {
        style = new TextStyle();
    }

    public static class TextStyle
    {
        public float   textSize      = 50f;
        public String  text          = "0";
        public Typeface typeface = Typeface.SANS_SERIF;
        public int     strokeWidth   = 0;
        public int     strokeColor   = Color.BLACK;
        public int     padding       = 0;
        public int     fillColor     = 0;
        public boolean bold          = false;
        public boolean shadow        = false;
        public boolean italic        = false;
        public int     alpha         = 0xff;
        public int     alignment     = 0;
        public int fillGradientStart = 0;
        public int fillGradientEnd = 0;

        /**
         * Stored as an ordinal; the gradient setters index GRADIENTS_DIRECTION.values() with it,
         * so a value outside that range throws ArrayIndexOutOfBoundsException.
         */
        public int fillDirection = TextEntity.GRADIENTS_DIRECTION.LEFT_TO_RIGHT.ordinal();

        public int strokeGradientStart = 0;
        public int strokeGradientEnd = 0;

        public int strokeDirection = TextEntity.GRADIENTS_DIRECTION.LEFT_TO_RIGHT.ordinal();
        public float letterSpacing = 0;

        /**
         * 0 and 1 both give LEFT, 2 CENTER, 3 RIGHT, and any other value also falls back to LEFT.
         */
        private Paint.Align toPaintAlign() {
            switch (alignment) {
                case 0:
                    return Paint.Align.LEFT;
                case 1:
                    return Paint.Align.LEFT;
                case 2:
                    return Paint.Align.CENTER;
                case 3:
                    return Paint.Align.RIGHT;

                default:
                    break;
            }

            return Paint.Align.LEFT;
        }

        /**
         * Field-by-field copy; a field added to TextStyle but not here keeps its old value after
         * setStyle. Text and typeface are shared references, not duplicated.
         */
        void copyFrom(TextStyle other) {
            if (this == other)
                return;
            textSize = other.textSize;
            text = other.text;
            typeface = other.typeface;
            strokeWidth = other.strokeWidth;
            strokeColor = other.strokeColor;
            padding = other.padding;
            fillColor = other.fillColor;
            bold = other.bold;
            shadow = other.shadow;
            italic = other.italic;
            alpha = other.alpha;
            alignment = other.alignment;
            fillGradientStart = other.fillGradientStart;
            fillGradientEnd = other.fillGradientEnd;
            fillDirection = other.fillDirection;
            strokeGradientStart = other.strokeGradientStart;
            strokeGradientEnd = other.strokeGradientEnd;
            strokeDirection = other.strokeDirection;
            letterSpacing = other.letterSpacing;

        }

        /**
         * With align false the paint is always LEFT-aligned; measure and drawText both pass false,
         * so horizontal placement comes from the metrics, not from alignment.
         */
        public TextPaint createPaint(boolean align) {
            TextPaint paint = new TextPaint();

            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(typeface);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setColor(fillColor);

            if (align)
                paint.setTextAlign(toPaintAlign());
            else
                paint.setTextAlign(Paint.Align.LEFT);

            paint.setFakeBoldText(bold);
            if (italic)
                paint.setTextSkewX(-0.25f);

            if (shadow) {
                float shadowDivider = 50f;
                float shadowMultiplier = 3f;
                String shadowColor = "#7f000000";

                // The blur radius grows with text size, for example 50 / 50 * 3 = 3 at the default
                // size of 50, with no offset.
                paint.setShadowLayer(textSize / shadowDivider * shadowMultiplier,
                        0f,
                        0f,
                        Color.parseColor(shadowColor));
            }

            // Must come after setColor, which also overwrites alpha from the color's alpha
            // channel.
            paint.setAlpha(alpha);

            paint.setLetterSpacing(letterSpacing);

            return paint;
        }
    }

    /**
     * Uses a two-stop gradient from start to end only when both are nonzero and strokeColor is 0;
     * otherwise both stops are strokeColor, giving a solid color. With a shader set, the paint
     * keeps only its own alpha.
     */
    private void setStrokeGradient(TextPaint paint, RectF bounds) {
        Shader shader;

        TextEntity.GRADIENTS_DIRECTION gradients_direction = TextEntity.GRADIENTS_DIRECTION.values()[style.strokeDirection];

        if (style.strokeGradientStart != 0 && style.strokeGradientEnd != 0 && style.strokeColor == 0) {

            // The gradient runs from the canvas origin to (right + left, bottom + top); bounds
            // from 10 to 110 horizontally give an end x of 120.
            float endX = bounds.right + bounds.left;
            float endY = bounds.bottom + bounds.top;

            shader = new LinearGradient(0, 0, endX, endY,
                    new int[]{style.strokeGradientStart, style.strokeGradientEnd},
                    null,
                    Shader.TileMode.CLAMP);
        } else if (style.strokeGradientStart == 0 && style.strokeGradientEnd == 0 && style.strokeColor != 0) {

            float endX = bounds.right + bounds.left;
            float endY = bounds.bottom + bounds.top;

            shader = new LinearGradient(0, 0, endX, endY,
                    new int[]{style.strokeColor, style.strokeColor},
                    null,
                    Shader.TileMode.CLAMP);
        } else {

            float endX = bounds.right + bounds.left;
            float endY = bounds.bottom + bounds.top;

            shader = new LinearGradient(0, 0, endX, endY,
                    new int[]{style.strokeColor, style.strokeColor},
                    null,
                    Shader.TileMode.CLAMP);
        }
        paint.setShader(shader);
    }

    private void setFillGradient(TextPaint paint, RectF bounds) {
        Shader shader;

        TextEntity.GRADIENTS_DIRECTION gradients_direction = TextEntity.GRADIENTS_DIRECTION.values()[style.fillDirection];

        // Same selection as for the stroke, but this gradient spans the path bounds diagonally
        // from the top-left to the bottom-right corner.
        if (style.fillGradientStart != 0 && style.fillGradientEnd != 0 && style.fillColor == 0) {

            float startX = bounds.left;
            float startY = bounds.top;
            float endX = bounds.right;
            float endY = bounds.bottom;

            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "zdg", "setTextGradients:1" );
            shader = new LinearGradient(startX, startY, endX, endY,
                                new int[]{style.fillGradientStart, style.fillGradientEnd},
                                null,
                                Shader.TileMode.CLAMP);
        } else if (style.fillGradientStart == 0 && style.fillGradientEnd == 0 && style.fillColor != 0) {

            float startX = bounds.left;
            float startY = bounds.top;
            float endX = bounds.right;
            float endY = bounds.bottom;

            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "zdg", "setTextGradients:2" );
            shader = new LinearGradient(startX, startY, endX, endY,
                    new int[]{style.fillColor, style.fillColor},
                    null,
                    Shader.TileMode.CLAMP);
        } else {

            // Mixed settings, such as one gradient end set or both ends plus a nonzero fillColor,
            // fall back to the solid fill color.
            float startX = bounds.left;
            float startY = bounds.top;
            float endX = bounds.right;
            float endY = bounds.bottom;

            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "zdg", "setTextGradients:3" );
            shader = new LinearGradient(startX, startY, endX, endY,
                    new int[]{style.fillColor, style.fillColor},
                    null,
                    Shader.TileMode.CLAMP);
        }

        paint.setShader(shader);
    }

    /**
     * Each part i is placed at the metrics' padding and baseline for i, so metrics must hold at
     * least parts.length lines.
     */
    public void drawText(String[] parts, SubtitleLineMetrics metrics, Canvas canvas, float leftShear) {
        TextPaint paint;
        int i;
        paint = style.createPaint(false);

        Path textPath = new Path();
        for (i = 0; i < parts.length; i++) {
            Path part = new Path();
            paint.getTextPath(parts[i], 0, parts[i].length(), metrics.getPadding(i), metrics.getBaseline(i), part);
            textPath.addPath(part);
        }
        RectF bnds=new RectF();
        // Bounds are taken before the translation below, so the shaders are positioned from the
        // untranslated path while the path itself is drawn shifted.
        textPath.computeBounds(bnds, false);

        paint.setLetterSpacing(style.letterSpacing);



        Matrix matrix = new Matrix();
        matrix.reset();
        // Shifts all lines right by margin minus leftShear; a margin of 20 with leftShear 5 moves
        // the text 15 pixels.
        matrix.postTranslate(metrics.getMargin()-leftShear, 0);
        Path transformedPath = new Path();
        textPath.transform(matrix, transformedPath);
        textPath = transformedPath;

        // The stroke pass draws first with FILL_AND_STROKE, so the later fill pass covers the
        // inner half of the stroke and leaves its outer edge visible.
        if (style.strokeWidth > 0) {
            paint.setStrokeWidth(style.strokeWidth);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(style.strokeColor);
            paint.setAlpha(style.alpha);

            setStrokeGradient(paint, bnds);

            canvas.drawPath(textPath, paint);

            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.fillColor);
            paint.setAlpha(style.alpha);
        }

        // Replaces the stroke shader, so the fill pass never inherits stroke colors.
        setFillGradient(paint, bnds);
        canvas.drawPath(textPath, paint);
    }

    public int getPadding() {
        return style.padding;
    }

    /**
     * Lays every line out at x = 0 on the baselines from a fresh SubtitleLineMetrics, then records
     * the block height and each line's width into it.
     */
    public SubtitleLineMetrics measure(String[] parts)
    {
        TextPaint paint = style.createPaint(false);
        Paint.FontMetricsInt fi = paint.getFontMetricsInt();

        SubtitleLineMetrics metrics = new SubtitleLineMetrics(parts.length, fi, 0, style.textSize);
        float       bottom = 0;
        int         i;
        RectF[]     boxes = new RectF[parts.length + 1];
        Path        textPath = new Path();

        for (i = 0; i < parts.length; i++) {
            Path part = new Path();
            paint.getTextPath(parts[i], 0, parts[i].length(), 0, metrics.getBaseline(i), part);

            // The advance can exceed the ink width, for example with trailing spaces or letter
            // spacing, so the box is widened to the advance.
            float advance = paint.measureText(parts[i]);
            RectF bounds = new RectF();

            part.computeBounds(bounds, false);

            if (advance > bounds.width())
                bounds.right = bounds.left + advance;

            // Each line's height reaches from its own ink top to its baseline plus descent; the
            // tallest line's is kept.
            bottom = Math.max(bottom, metrics.getBaseline(i) + fi.descent - bounds.top);
            boxes[i] = bounds;

            textPath.addPath(part);
        }

        // Adding 1 before truncating rounds the height up: a bottom of 61.3 becomes 62.
        metrics.setTextHeight((int) (bottom + 1));
        final float minWidth = 32.f;
        for (i = 0; i < parts.length; i++)
            metrics.setLineWidth(i, (int) Math.max(boxes[i].right, minWidth));

        return metrics;
    }

    public int getAlignment() {
        return style.alignment;
    }

    public void setStyle(TextStyle newstyle) {
        style.copyFrom(newstyle);
    }

}
