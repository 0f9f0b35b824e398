/*
 * Computes a padded box for text by copying style settings onto a new TextRenderer, splitting the
 * text on newlines and asking the renderer for line metrics. measureTextEntity copies the entity's
 * font, size, emphasis, shadow, alpha, colors, gradients and spacing, while measureText sets only
 * the font and size. Both add 16 to the widest line and 8 to the total height, and return the pair
 * as {width, height}.
 */
package app.text;

import android.graphics.Typeface;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;

import java.util.ArrayList;
import java.util.HashMap;

import enjoy.log.Logger;

import app.render.SubtitleLineMetrics;
import app.render.TextRenderer;

public abstract class TextMeasure {

    public static final Typeface defaultTypeface = Typeface.SANS_SERIF;

    public static HashMap typefaceCache = new HashMap();

    private static ArrayList entityList = new ArrayList();

    /**
     * Measures the rendered size of a text entity
     *
     * @param entity The TextEntity object
     * @return {width, height} including padding
     */
    public static int[] measureTextEntity(TextEntity entity) {
        // A fresh renderer is made for each call, so style settings never carry over between
        // measurements and calls share no renderer state.
        TextRenderer renderer = new TextRenderer();

        // With no font_type, the renderer keeps its own default font value.
        if (entity.font_type != null) {
            renderer.style.text = entity.font_type;
        }

        renderer.style.textSize = entity.size;
        renderer.style.bold = entity.isBold;
        renderer.style.italic = entity.isSkew;
        renderer.style.shadow = entity.isShadow;
        renderer.style.alpha = entity.textAlpha;

        renderer.style.fillColor = entity.color;
        renderer.style.fillGradientStart = entity.startColor;
        renderer.style.fillGradientEnd = entity.endColor;
        renderer.style.fillDirection = entity.direction;
        renderer.style.strokeGradientStart = entity.outline_startcolor;
        renderer.style.strokeGradientEnd = entity.outline_endcolor;
        renderer.style.strokeDirection = entity.outline_direction;
        renderer.style.letterSpacing = entity.spacing;

        // String.split drops trailing empty strings, so a title ending in newlines measures as
        // fewer lines. An empty title still gives one empty line, and a null title throws
        // NullPointerException.
        String[] lines = entity.title.split("\n");
        SubtitleLineMetrics metrics = renderer.measure(lines);

        int[] width_height = {0, 0};
        // For example, a widest line of 100 and a total height of 40 give {116, 48}.
        width_height[0] = metrics.getMaxLineWidth() + 16;
        width_height[1] = metrics.getTotalHeight() + 8;

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "xxw", "getTextWidthHeightNew() width " + width_height[0]
                + " | height " + width_height[1]);

        return width_height;
    }

    public static int[] measureText(String text, float size, String typeface) {
        TextRenderer renderer = new TextRenderer();

        // A null typeface leaves the renderer's default in place, as measureTextEntity does with a
        // null font_type.
        if (typeface != null) {
            renderer.style.text = typeface;
        }

        renderer.style.textSize = size;
        String[] lines = text.split("\n");
        SubtitleLineMetrics metrics = renderer.measure(lines);

        int[] width_height = {0, 0};
        width_height[0] = metrics.getMaxLineWidth() + 16;
        width_height[1] = metrics.getTotalHeight() + 8;
        return width_height;
    }
}
