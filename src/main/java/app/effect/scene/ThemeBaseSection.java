/*
 * Builds theme effect sections from a material directory and holds the placement and timing state
 * that subclasses draw with. Both factories resolve an engine type, choose the scene file and
 * concrete class, and load it. They then attach an overlay webp only when that file exists, and
 * read play mode, own duration and, for picture-in-picture fx sections, a time curve from the same
 * directory. The scaled factory also picks a material level from the scale for engine types 2 and
 * 3, and records that scale as the aspect. The setters only store values, which subclasses read
 * while rendering.
 */
package app.effect.scene;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import java.io.File;

import enjoy.log.Logger;
import filters.EffectConfig;
import render.Effect;
import render.MathConstants;
import render.RenderUtils;
import render.ThemeEngineType;
import render.TextureRenderer;

public abstract class ThemeBaseSection extends Effect implements Cloneable {
    static String logTag = "VideoThemeBaseEffectSection";
    protected boolean flipped;


    protected String effectPath = null;
    protected int sectionType = 0;


    float duration;
    int width = 0;
    int height = 0;

    float startTime5 = 0;
    private String webpPath = null;

    protected Vector2 position = new Vector2(0, 0);
    protected Vector2 scale = new Vector2(1, 1);
    protected Vector3 offset3 = new Vector3(0, 0, 1.f);
    protected float rotation = 0;


    protected String dataPath = null;
    // view aspect the scaled section was loaded for; a cached section only takes the new value
    float aspect;
    /** Play mode and own duration from the material's sound.json. */
    public EffectConfig params = new EffectConfig();

    /**
     * The engine type decides the file and class: ENGINE_TYPE_2 loads 1.videofx into a
     * ThemeFxSection, ENGINE_TYPE_3 loads the same file into a header-only ThemeFxSection, and any
     * other type loads data.xml into a VideoThemeEffect. The loader's boolean result is not
     * checked, so a section is returned even when loading reports failure.
     */
    public static ThemeBaseSection createTheme(String path, int sectionType) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "load theme from directory:" + path);
        String data;
        ThemeBaseSection section;
        ThemeEngineType engineType = RenderUtils.resolveEngineType(path, sectionType);
        switch (engineType) {
            case ENGINE_TYPE_2:
                data = path + "/1.videofx";
                section = new ThemeFxSection();
                break;
            case ENGINE_TYPE_3:
                data = path + "/1.videofx";
                section = new ThemeFxSection(true);
                break;
            default:
                data = path + "/data.xml";
                section = new VideoThemeEffect();
                break;
        }
        section.setSectionType(sectionType);
        section.loadFromPath(data);
        section.setWebpPath(path + "/1.webp");
        section.params.play_mode = RenderUtils.readPlayMode(path);
        // The stored duration is the read value divided by MathConstants.limit;
        // ThemeFxSection.render compares it with params.effectDuration to loop or stretch time.
        section.params.effectSelfDuration = RenderUtils.readDuration(path) / MathConstants.limit;

        // Only picture-in-picture fx sections get the curve; ThemeFxSection.render applies it to
        // time before any other remapping.
        if (section.type == EffectType.PIPNEW && section instanceof ThemeFxSection) {
            ((ThemeFxSection) section).pipCurve = RenderUtils.readTranslationConfig(path);
        }

        return section;
    }

    /**
     * 按缩放比例选择素材等级后加载主题
     */
    public static ThemeBaseSection createThemeScaled(String path, float scale, int sectionType) {
        // Level stays 1 for engines other than 2 and 3, which load data.xml whatever the scale.
        int level = 1;
        ThemeBaseSection section;
        String effect;

        ThemeEngineType engineType = RenderUtils.resolveEngineType(path, sectionType);

        if (engineType == ThemeEngineType.ENGINE_TYPE_2 || engineType == ThemeEngineType.ENGINE_TYPE_3) {
            level = RenderUtils.pickLevel(scale);
        }

        Logger.INSTANCE.log(
                EnVideoEditor.INSTANCE.getLogCategory(),
                "MaterialType",
                "MaterialType = " + level);


        switch (engineType) {
            case ENGINE_TYPE_2:
                // For level 2 this tries path/2.videofx and falls back to path/1.videofx when that
                // file is missing.
                effect = path + "/" + level + ".videofx";
                if (!new File(effect).exists()) {
                    effect = path + "/1.videofx";
                }
                section = new ThemeFxSection();
                break;
            case ENGINE_TYPE_3:
                effect = path + "/" + level + ".videofx";
                if (!new File(effect).exists()) {
                    effect = path + "/1.videofx";
                }
                section = new ThemeFxSection(true);
                break;
            default:
                effect = path + "/data.xml";
                section = new VideoThemeEffect();
                break;
        }

        section.setSectionType(sectionType);
        section.loadFromPathScaled(effect, scale);
        // The overlay follows the chosen scene file, so path/2.videofx pairs with path/2.webp;
        // String.replace swaps every ".videofx" in the whole path. data.xml materials always use
        // 1.webp.
        section.setWebpPath(effect.endsWith(".videofx") ? effect.replace(".videofx", ".webp") : path + "/1.webp");

        section.params.play_mode = RenderUtils.readPlayMode(path);
        section.params.effectSelfDuration = RenderUtils.readDuration(path) / MathConstants.limit;

        if (section.type == EffectType.PIPNEW && section instanceof ThemeFxSection) {
            ((ThemeFxSection) section).pipCurve = RenderUtils.readTranslationConfig(path);
        }

        // Set after loading, so the aspect records the scale this section's material level was
        // chosen for.
        section.aspect = scale;
        return section;
    }


    /**
     * y is stored negated: setPosition(0.2f, 0.3f) gives position (0.2, -0.3).
     */
    public void setPosition(float x, float y) {
        position.x = x;
        position.y = -y;
    }

    /**
     * Stored negated, so setRotate(30) leaves rotation at -30.
     */
    public void setRotate(float degree) {
        this.rotation = -degree;
    }

    public void setScale(float scale) {
        this.scale.x = scale;
        this.scale.y = scale;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * startTime5 and duration are kept as given, with no range check.
     */
    public void setTimeRange(float startPts, float duration) {
        this.startTime5 = startPts;
        this.duration = duration;
    }

    /**
     * Base sections report active at any time, while acceptsTime below answers false.
     */
    public boolean isActiveAt(float sec) {
        return true;
    }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }

    /**
     * A null, empty or nonexistent path clears webpPath; a valid one also puts a new
     * TextureRenderer in slot 4, which ThemeFxSection.drawImage uploads decoded frames into.
     */
    public void setWebpPath(String path) {
        if (!TextUtils.isEmpty(path) && (new File(path).exists()) ){
            this.webpPath = path;
            slots[4] = new TextureRenderer();
        } else {
            this.webpPath = null;
        }
    }

    public abstract boolean loadFromPath(String resPath);

    public abstract boolean loadFromPathScaled(String resPath, float scale);

    /**
     * Returns the result of clone(), which is super.clone() cast to this type;
     * CloneNotSupportedException passes through to the caller.
     */
    public ThemeBaseSection copy() throws CloneNotSupportedException {
        return (ThemeBaseSection) clone();
    }

    @Override
    public void setStringParam(String param, String value) {

    }

    @Override
    public void setFloatParam(String param, float value) {

    }

    public boolean acceptsTime(float time) {
        return false;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return (ThemeBaseSection) super.clone();
    }

    /**
     * Makes a 16 by 16 RGB_565 bitmap filled with the colour; RGB_565 has no alpha channel, so any
     * alpha in color is dropped.
     */
    EffectTexture createBlankFrame(int color) {
        EffectTexture blank = new EffectTexture();
        Bitmap bmBlank = Bitmap.createBitmap(16, 16, Bitmap.Config.RGB_565);
        bmBlank.eraseColor(color);
        blank.bitmap = bmBlank;
        return blank;
    }

    public void release() {
    }

    /**
     * createThemeScaled sets this to its scale argument; setAspect overwrites it.
     */
    public float getAspect() {
        return aspect;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public float getDefaultScale() {
        return 1.f;
    }

    public String getWebpPath() {
        return webpPath;
    }

    public void onTick(float timeSec) {

    }
}
