/*
 * Renders a subtitle by delegating to a theme section looked up from the u3dPath parameter.
 * setStringParam stores placement, timing and scale values and marks the effect dirty. When the
 * theme is a ThemeFxSection, it also forwards further keys to that theme. Each dispatch pushes
 * size, progress, rotation, position, scale and the texture slot into the theme, loads the text
 * bitmap when dirty, and applies the theme at either the editor time or the frame time. Decoded
 * bitmaps are cached by path and recycled by release.
 */
package filters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obsavel.libenjoyvideoeditor.ConfigCompanion;
import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.tapslide.R;
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager;
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyBitmapFactory;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.render.Pipeline;
import enjoy.log.Logger;
import render.Effect;
import render.RenderParams;
import render.TextureRenderer;
import app.effect.scene.ThemeBaseSection;
import app.effect.scene.ThemeFxSection;

public class SubtitleStyleFx extends Effect {
    public SubtitleStyleFx(int w, int h) {
        super();
        // setSize writes static fields, so constructing any instance changes the size that every
        // instance passes to its theme.
        setSize(w, h);
        textureHelper = new TextureRenderer();
    }

    TextureRenderer textureHelper = null;
    Bitmap bitmap = null;
    /**
     * Set by most parameter changes; only a successful texture upload in loadBitmap clears it.
     */
    boolean dirty = false;

    float textPosX = 0;
    float textPosY = 0;
    float rotation = 0;
    float scale = 0.0f;
    int fadeShow = 0;
    /**
     * Used in place of the frame time while the text preview is paused with fade on.
     */
    public float editorTime = 0;
    public String textPath = null;
    float startTime3 = 0f;
    public String themePath = null;
    float transformMatrix[][] = null;
    /**
     * Decoded bitmaps keyed by textPath; writes and recycling lock on this map.
     */
    final HashMap bitmapCache = new HashMap();

    @Override
    public void setFloatParam(String name, float value) { }

    @Override
    public void setStringParam(String name, String value) {
        // Empty names are ignored.
        if (TextUtils.isEmpty(name)) return;
        switch (name) {
            case "u3dPath":
                if (themePath != value) {
                    themePath = value;
                    dirty = true;
                    // A new path replaces the theme with whatever EnFxManager returns for it. If
                    // that is null, dispatch logs and draws nothing.
                    theme = EnFxManager.getSubtitleFxFromU3dPath(value, 1);
                }
                break;
            case "editorTime":
                if (editorTime != Float.parseFloat(value)) {
                    editorTime = Float.parseFloat(value);
                    dirty = true;
                }
                break;
            case "textPath":
                // An empty textPath leaves the current path unchanged.
                if (TextUtils.isEmpty(value)) return;
                if (!value.equals(textPath)) {
                    textPath = value;
                    dirty = true;
                }
                break;
            case "textPosX":
                float x = Float.parseFloat(value);
                if (textPosX != x) {
                    textPosX = x;
                    dirty = true;
                }
                break;
            case "textPosY":
                float y = Float.parseFloat(value);
                if (textPosY != y) {
                    textPosY = y;
                    dirty = true;
                }
                break;
            case "isFadeShow":
                if (fadeShow != Integer.parseInt(value)) {
                    fadeShow = Integer.parseInt(value);
                    dirty = true;
                }
                break;
            case "rotation":
                if (rotation != Float.parseFloat(value)) {
                    rotation = Float.parseFloat(value);
                    dirty = true;
                }
                break;
            case "scale":
                if (scale != Float.parseFloat(value)) {
                    scale = Float.parseFloat(value);
                    dirty = true;
                }
                break;
            case "startTime":
                if (startTime3 != Float.parseFloat(value)) {
                    startTime3 = Float.parseFloat(value);
                    dirty = true;
                }
                break;
            // "end" is accepted and ignored.
            case "end":
                break;
            default:
                // Remaining keys go directly to the ThemeFxSection setters or fields below without
                // setting dirty. They are dropped when the theme is null or another section type,
                // and unknown keys are ignored.
                if (theme instanceof ThemeFxSection) {
                    ThemeFxSection theme1 = (ThemeFxSection) theme;
                    switch (name) {
                        case "char_duration":
                            theme1.setCharWidth(Integer.parseInt(value));
                            break;
                        case "text_color":
                            theme1.setTextColor(Integer.parseInt(value));
                            break;
                        case "new_engine_scale":
                            theme1.setBaseScale(Float.parseFloat(value));
                            break;
                        case "align_type":
                            theme1.setTextAlign(Integer.parseInt(value));
                            break;
                        case "content":
                            theme1.setText(value);
                            break;
                        case "is_shadow":
                            theme1.setShadow(Boolean.parseBoolean(value));
                            break;
                        case "mirror_type":
                            theme1.setTextLayoutMode(Integer.parseInt(value));
                            break;
                        case "outline_width":
                            theme1.setStrokeWidth(Integer.parseInt(value));
                            break;
                        case "scene_duration":
                            theme1.setTextWidthLimit(Float.parseFloat(value));
                            break;
                        case "text_alpha":
                            theme1.setTextAlpha(Integer.parseInt(value));
                            break;
                        case "text_outer_color":
                            theme1.setBackgroundColor(Integer.parseInt(value));
                            break;
                        case "normalized_width":
                            theme1.textScale = Float.parseFloat(value);
                            break;
                        case "normalized_height":
                            theme1.textRotation = Float.parseFloat(value);
                            break;
                        case "normalized_offset_x":
                            theme1.offsetX = Float.parseFloat(value);
                            break;
                        case "normalized_offset_y":
                            theme1.offsetY = Float.parseFloat(value);
                            break;
                        case "text_font":
                            theme1.setFontName(value);
                            break;
                        case "is_bold":
                            theme1.setBold(Boolean.parseBoolean(value));
                            break;
                        case "is_skew":
                            theme1.setItalic(Boolean.parseBoolean(value));
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Drawing happens in dispatch, so render does nothing.
     */
    @Override
    protected void render(float time) {
    }

    private ThemeBaseSection theme = null;

    @Override
    protected void dispatch(float time, RenderParams params) throws FileNotFoundException, Pipeline.PipelineException {
        // With no theme loaded, the frame is logged and skipped.
        if (theme == null) {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "SubtitleByStyle", "getSubtitleFxFromU3dPath() theme==null");
            return;
        }
        // Per-frame state is reapplied on every call, so the theme sees the latest values even
        // when dirty is false.
        theme.setSectionType(1);
        theme.setSize(sizeW, sizeH);
        theme.setProgress(progress);
        theme.setRotate(rotation);
        theme.setPosition(textPosX, textPosY);
        theme.setScale(scale);
        theme.setSlot(0, textureHelper);
        // The text bitmap is uploaded only after a change, and the upload is retried on the next
        // frame if it fails.
        if (dirty) {
            loadBitmap();
        }
        // While the preview is paused and fade is on, the theme is flipped and shown at editorTime
        // instead of the frame time.
        if (ConfigCompanion.isTextPreviewPause && fadeShow == 1) {
            theme.setFlipped(true);
            theme.apply(editorTime, params);
        } else {
            theme.setFlipped(false);
            theme.apply(time, params);
        }
    }

    /**
     * Shared by all instances; any call to setSize overwrites them.
     */
    static int sizeW = 0;
    static int sizeH = 0;

    static public void setSize(int w, int h) {
        sizeW = w;
        sizeH = h;
    }

    /**
     * ThemeFxSection themes return here with dirty still set, so the check repeats each dispatch
     * without loading anything. Otherwise the bitmap comes from the cache or is decoded from
     * textPath, falling back to the bg_transparent drawable when decoding yields null. The result
     * is cached under the path and loaded into the TextureRenderer.
     */
    void loadBitmap() {
        if (theme instanceof ThemeFxSection) {
            return;
        }
        // An empty textPath skips the cache lookup and decodes every time.
        if (!TextUtils.isEmpty(textPath) && bitmapCache.containsKey(textPath)) {
            bitmap = (Bitmap) bitmapCache.get(textPath);
        } else {
            bitmap = EnjoyBitmapFactory.decodeFile(textPath);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.bg_transparent);
            }
            synchronized (bitmapCache) {
                bitmapCache.put(textPath, bitmap);
            }
        }
        dirty = !textureHelper.loadBitmap(bitmap, false);
    }

    /**
     * Recycles each cached bitmap that is not already recycled, and empties the cache while
     * holding its lock.
     */
    private void recycleBitmaps() {
        if (bitmapCache.size() > 0) {
            synchronized (bitmapCache) {
                Iterator ite = bitmapCache.entrySet().iterator();
                while (ite.hasNext()) {
                    Map.Entry entry = (Map.Entry) ite.next();
                    Object key = entry.getKey();
                    Bitmap bitmap = (Bitmap) bitmapCache.get(key);
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    ite.remove();
                }
            }
        }
    }


    /**
     * Only the bitmap cache is freed here.
     */
    public void release() {
        recycleBitmaps();
    }
}
