/*
 * Forwards scene, bitmap, font and matrix calls to one FXEngine instance and returns its int
 * results unchanged. renderText draws each code point of a string with an Android Paint into its
 * own bitmap. It hands that bitmap and scaled metrics to the engine's glyph store, then binds the
 * whole string to a text slot with that font. Glyph sizes are divided by scale, so scale sets how
 * many pixels make one engine unit.
 */
package app.effect.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.example.fxelibrary.FXEngine;

public class FxEngineWrapper {
    /**
     * Pixels per engine unit for glyph metrics; with 128, a 64-pixel wide box becomes 0.5.
     */
    float scale = 128.0f;
    private final FXEngine engine = new FXEngine();
    /**
     * Last text color seen by renderText, kept only to log when it changes.
     */
    private int textColor = 0;
    public int resetContext() {
        return engine.resetContextData();
    }

    public int drawScene(float astime) {
        return engine.drawScene(astime);
    }
    public int setScene(int aid){
        return engine.setScene(aid);
    }

    public int loadScene(String buffer){
        return engine.loadSceneFromFile(buffer);
    }

    public int setBitmapNativeId(int abitmapid, int aslotid){
        return engine.setBitmapNativeID(abitmapid, aslotid);
    }

    public int createFont(String afontname){
        return engine.createFontObject(afontname);
    }
    public int createBitmap(int w,int h,int id){
        return engine.createBitmapFromNative(w, h, id);
    }
    public int setBitmapSlot(int abitmapid, int aslotid){
        return engine.setBitmapSlot(abitmapid, aslotid);
    }
    public void applyMatrix(float[] matrix){
        engine.clientMatrixOperation(matrix);
    }

    public void renderText(int aslotid, int afontid, float aboxsize, String _text, Paint p, int textColor, int textOutlineColor, boolean aloadtextures) {
        if(textColor != this.textColor){
            Log.e("NewFXEngineWrapper", " text color is " + textColor);

            this.textColor = textColor;
        }
        int textlength = _text.length();
        float[] textwidth = new float[textlength];
        // Widths are filled per UTF-16 char, so a code point's advance is read at the index of its
        // first char.
        p.getTextWidths(_text, textwidth);
        // make sure every letter is loaded
        Path npath = new Path();
        float gscale = 1f / scale;

        // Steps by code point, so a surrogate pair yields one glyph.
        for(int i = 0; i < textlength; i += Character.charCount(_text.codePointAt(i))){
            int codepoint = _text.codePointAt(i);
            int checkresult = engine.checkGlyphData(afontid, codepoint);
            // A check result of 1 with aloadtextures set skips the glyph; otherwise it is drawn
            // and added again.
            if(checkresult == 1 && aloadtextures) {
                continue;
            }
            p.getTextPath(_text, i, i + Character.charCount(codepoint), 0, 0, npath);
            float[] metric = new float[16];
            RectF tmprect = new RectF(100f, 100f, 100f, 100f);
            npath.computeBounds(tmprect, true);
            // Pad by 20 pixels on each side so outlines and antialiasing are not clipped; bounds
            // 30 pixels wide become 70.
            tmprect.left -= 20f;
            tmprect.top -= 20f;
            tmprect.bottom += 20f;
            tmprect.right += 20f;

            // At least 2x2, so glyphs with empty paths such as a space still get a bitmap.
            Bitmap ngb = Bitmap.createBitmap(
                    Math.max((int)Math.floor(tmprect.width()), 2),
                    Math.max((int)Math.floor(tmprect.height()),2),
                    Bitmap.Config.ARGB_8888
            );

            // flip vertically and move the glyph into the bitmap
            Matrix flipper = new Matrix();
            flipper.setScale(1f, -1f);
            // The translate runs before the flip: y becomes bottom minus y, so the glyph spans 0
            // to height.
            flipper.preTranslate(-tmprect.left, -tmprect.bottom);
            npath.transform(flipper);

            ngb.eraseColor(0xFF000000);
            Canvas nc = new Canvas(ngb);

            // Outline when a stroke width is set
            if (p.getStrokeWidth() > 0) {
                // Outline is drawn before the fill, which then covers its inner part.
                p.setStyle(Paint.Style.FILL_AND_STROKE);
                p.setColor(textOutlineColor);
                nc.drawPath(npath, p);
            }

            p.setStyle(Paint.Style.FILL);

            p.setColor(textColor);
            nc.drawPath(npath, p);

            // Offsets place the glyph origin inside the padded bitmap, in engine units.
            metric[0] = -tmprect.left * gscale;
            metric[1] = -tmprect.bottom * gscale;
            metric[2] = tmprect.width() * gscale;
            metric[3] = tmprect.height() * gscale;
            metric[4] = textwidth[i] * gscale;
            metric[5] = 1f;
            // Only the first six of the 16 metric slots are set; the rest stay zero.
            engine.addGlyphData(afontid, codepoint, ngb, metric);
            ngb.recycle();
        }
        engine.setTextSlotWithFont(aslotid, afontid, aboxsize, _text);
    }

}
