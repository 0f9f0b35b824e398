/*
 * Draws one fx scene through the shared engine wrapper returned by FxRenderer.getTimer(). A loader
 * registers the scene and keeps its index. render then remaps time by the picture-in-picture curve
 * and play mode, binds the input frame textures (two frames, or one cover frame when headerOnly is
 * set) to engine bitmap slots, and adds a decoded webp frame and styled text when present. It
 * draws the scene between a save and a restore of GL blend, depth and framebuffer state. Engine
 * bitmap handles and the saved GL state are static, so every instance shares them, and text
 * setters feed a flag that makes drawText rebuild its paint and background texture.
 */
package app.effect.scene;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import java.io.File;
import java.io.FileNotFoundException;

import app.render.Pipeline;
import enjoy.log.Logger;
import webpdecoder.CachedImage;
import render.FrameEnhanceEffect;
import render.FxRenderer;
import render.GlUtil;
import render.RenderConfig;
import render.MathConstants;
import render.RenderUtils;
import render.TextureRenderer;

/**
 * 渲染器（支持特效和文字）
 */
public class ThemeFxSection extends ThemeBaseSection {
    static String logTag="load_status_image";
    /**
     * Engine bitmap handles; -1 means not yet created. Being static, each is created once by the
     * first instance that needs it and reused by all others.
     */
    static int frameTexture0=-1;
    static int frameTexture1=-1;
    static int videoHeaderTexture=-1;
    static int imageTexture=-1;
    protected TimeCurve pipCurve;
    /**
     * Scene index from loadScene; while it is -1, render draws nothing.
     */
    int effectIndex = -1;
    int textTexture = -1;

    /**
     * True for ENGINE_TYPE_3 sections, which bind only slot 0 as a cover frame instead of the two
     * frame inputs.
     */
    private boolean headerOnly = false;

    private String text = "";
    protected float baseScale = 1.f;

    int textProgram = -1;
    /**
     * charWidth and textWidthLimit feed scaleToLimit; setting either to -1 turns that scaling off.
     */
    private float charWidth = 1.f;
    private float textWidthLimit = 4.f;
    private String fontName = "";
    private int textColor = Color.GRAY;
    private Paint textPaint;
    private int textAlign = 0;
    private boolean textBold = false;
    private boolean textShadow = false;
    private boolean textItalic = false;

    private int strokeWidth = 24;

    private int textAlpha = 255;
    private int backgroundColor = Color.WHITE;

    private float textSize = 128.f;
    private int shadowColor = Color.WHITE;

    private int textLayoutMode = 0;

    //记录帧时间
    private float lastFrameTime = -1f;

    /**
     * Reset and rebuilt on each applyTransform call, so no transform carries over between frames.
     */
    private final Matrix4 transform = new Matrix4();

    //fx文本旋转缩放
    //左右
    public float offsetX = 0.5f;
    //上下
    public float offsetY = 0.5f;
    //缩放
    public float textScale = 0.5f;

    /**
     * For section type 3, drawImage reads these four crosswise: textScale and textRotation become
     * the compositor offset, and offsetX and offsetY its scale. drawText passes offsetX, offsetY
     * and textScale to applyTransform.
     */
    public float textRotation = 0.5f;
/**
 * Despite its name, true means the text style is up to date: drawText sets it after each draw, and
 * any text setter given a different value clears it, so the next drawText rebuilds paint and
 * background. renderText receives false on that rebuild frame.
 */
private boolean textDirty = false;
    FrameEnhanceEffect compositor;
    /**
     * GL state captured by setGlState(false) and put back by setGlState(true). One static copy
     * serves all instances, so each save must be followed by its restore before another save.
     */
    static boolean blendEnabled;
    static int blendSrc;
    static int blendDst;
    static boolean depthTestEnabled;
    static int depthFunc;
    static int framebufferBinding;

    public ThemeFxSection() {
        super();
        headerOnly = false;
        compositor = new FrameEnhanceEffect();
    }

    public ThemeFxSection(boolean headerOnly) {
        super();
        this.headerOnly = headerOnly;

        compositor = new FrameEnhanceEffect();
    }

    /**
     * Returns frac * textWidthLimit / (character count without newlines * charWidth). Example:
     * "abc", a newline, then "de" counts 5 characters; with charWidth 1 and limit 4, frac 2
     * becomes 8 / 5 = 1.6.
     */
    private float scaleToLimit(float frac) {
        if (charWidth == -1 || textWidthLimit == -1)
            return frac;
        //获取自己的实际长度
        int textLen = text.replace("\n", "").length();
        //乘以缩放比例
        float textUnits = textLen * charWidth;
        return (frac * textWidthLimit) / textUnits;
    }

    /**
     * Clamps alpha to 0..255 and puts it in the top byte over color's RGB: withAlpha(300,
     * 0x123456) gives 0xFF123456, and a negative alpha gives alpha 0.
     */
    public static int withAlpha(int alpha, int color) {
        return Math.min(255, Math.max(0, alpha)) << 24 | (color & 0x00FFFFFF);
    }

    /**
     * 0 and 2 give CENTER, 1 gives RIGHT and 3 gives LEFT; any other value falls back to CENTER.
     */
    private Paint.Align textAlignment() {
        Paint.Align align = Paint.Align.CENTER;

        switch (textAlign) {
            case 0:
                align = Paint.Align.CENTER;
                break;

            case 1:
                align = Paint.Align.RIGHT;
                break;

            case 2:
                align = Paint.Align.CENTER;
                break;

            case 3:
                align = Paint.Align.LEFT;
                break;
        }
        return align;
    }

    /**
     * The Paint is created once and then restyled in place on each rebuild.
     */
    private void applyTextStyle() {
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
        }
        Log.e("VideoTheme2"," current font size is "+ textSize);

        //设置文字大小
        textPaint.setTextSize(textSize);

        //textSkewX < 0 是将字倾斜，= 0是正常样子
        if (this.textItalic) {
            textPaint.setTextSkewX(-0.25F);
        }
        else {
            textPaint.setTextSkewX(0.f);
        }

        if (this.textShadow) {
            // Shadow radius is textSize / 50 * 3, so size 128 gives 7.68; the shadow is always
            // white.
            float shadowSize = textSize / 50;
            shadowSize *= 3;
            textPaint.setShadowLayer(shadowSize / 1.f, 0, 0, Color.WHITE);
        }
        else {
            textPaint.setShadowLayer(0.f, 0, 0, Color.WHITE);
        }

        //通过setFakeBoldText(true) 加粗
        textPaint.setFakeBoldText(textBold);

        // A named font is looked up in EnVideoEditor.fontTypeFaceMap; an empty or null name uses
        // Typeface.DEFAULT.
        if (!TextUtils.isEmpty(fontName)) {
            textPaint.setTypeface(
                    EnVideoEditor.fontTypeFaceMap.get(fontName)
            );
        }
        else {
            textPaint.setTypeface(Typeface.DEFAULT);
        }

        //设置字体位置 居中，居左，居右 Paint.Align.Left/Center /Right
        textPaint.setTextAlign(this.textAlignment());
        //描边宽度
        textPaint.setStrokeWidth(this.strokeWidth);
    }

    /**
     * Creates the font program once and positions the text for section types other than 0 and 3.
     * It rebuilds style and background texture when textPaint is null or the flag is clear, binds
     * the texture to engine slot 112, then renders the text through slot 111.
     */
    private void drawText(FxEngineWrapper timer) {
        if (textProgram < 0) {
            textProgram = timer.createFont("hello");
        }

        if (sectionType != 0 && 3 != sectionType) {
            // Passes the inherited rotation field, not textRotation.
            applyTransform(offsetX, offsetY, textScale, rotation);
        }


        //加载文字
        if (slots[5] == null) {
            slots[5] = new TextureRenderer();
        }

        if (textPaint == null || !textDirty) {
            applyTextStyle();

            // The 2 by 2 bitmap filled with backgroundColor is uploaded into slot 5 and linked to
            // the engine bitmap textTexture.
            Bitmap textBm = Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565);
            textBm.eraseColor(backgroundColor);
            slots[5].loadBitmap(textBm, false);

            int textTarget = slots[5].getTextureId();

            if (textTexture < 0) {
                textTexture = timer.createBitmap(2, 2, 0);
            }

            timer.setBitmapNativeId(textTexture, textTarget);
            // Recomputed only on a rebuild from the current textAlpha over white, and passed to
            // renderText alongside textColor.
            shadowColor = withAlpha((this.textAlpha), Color.WHITE);
        }
        timer.setBitmapSlot(112, textTexture);
        timer.renderText(111, textProgram, -1f, text, textPaint, shadowColor, textColor, textDirty);

        // Marks the style as built, so later frames skip the rebuild until a setter changes a
        // value.
        textDirty = true;
    }

    /**
     * Needs slots[4], which setWebpPath creates whenever it accepts a path.
     */
    private void drawImage(float time, String webpPath, FxEngineWrapper timer) throws FileNotFoundException, Pipeline.PipelineException {
        if (imageTexture < 0) {
            imageTexture = timer.createBitmap(2, 2, 0);
            Logger.INSTANCE.log(
                    EnVideoEditor.INSTANCE.getLogCategory(),
                    logTag,
                    logTag+ "imageWebp id is " + imageTexture);
        }

        // Decodes only when time changed since the last call. Time goes in as whole milliseconds,
        // so 1.2345 s asks for frame 1234, and a null result keeps the previously uploaded frame.
        if (lastFrameTime != time) {
            CachedImage img = Pipeline.INSTANCE.decodeFrameAtTime(webpPath, (int) (time * 1000));

            if (img != null) {

                final Bitmap bm = img.bitmap;
                slots[4].loadBitmap(bm, false);

                // The bitmap is recycled right after loadBitmap, so loadBitmap must be finished
                // with its pixels by then.
                if (bm != null) {
                    if (!bm.isRecycled()) {
                        bm.recycle();
                    }
                }
            }
        }

        lastFrameTime = time;

        int screenwidth = RenderConfig.screenWidth;
        int screenHeight = RenderConfig.screenHeight;

        int texture = 0;
        //在处理好之后给texture
        if (3 == sectionType) {
            final float pipX = textScale;
            final float pipY = textRotation;
            compositor.setOffset(pipX, pipY);
            compositor.setRotation(rotation);
            compositor.setScale(offsetX, offsetY);

            texture = compositor.render(slots[4], screenwidth, screenHeight);
        } else {
            texture = slots[4].getTextureId();
        }

        // The result is linked to the static imageTexture handle and bound to engine slot 222.
        timer.setBitmapNativeId(imageTexture, texture);
        timer.setBitmapSlot(222, imageTexture);
    }

    /**
     * 设置位置
     *
     * @param x         x坐标
     * @param y         y坐标
     * @param scaleX    缩放比例
     * @param rotationZ 角度
     */
    private void applyTransform(float x, float y, float scaleX, float rotationZ) {
        // Starts from identity on each call, then translates, scales and rotates.
        transform.setIdentity();
        //其实默认是以中心点translation和scale的
        transform.translate2(new Vector2(x - .5f, y - .5f));
        // scaleY keeps the text's shape on a non-square screen: 1080 wide, 1920 high and scaleX
        // 0.5 give scaleY 0.28125.
        float scaleY = RenderConfig.screenWidth * scaleX / RenderConfig.screenHeight;
        transform.scale2(new Vector2(scaleX, scaleY));
        transform.rotateZ((float) Math.toRadians(rotationZ));

        // The last* fields only gate logging; the matrix is applied on every call.
        if (lastPosY != y || lastPosX != x || lastScaleX != scaleX || lastRotate != rotationZ) {
            Log.e("VideoTheme2","posX = " + x + ";postY = " + y + "; scaleX = " + scaleX + ";rotate = " + rotationZ);
            lastPosY = y;
            lastPosX = x;
            lastScaleX = scaleX;
            lastRotate = rotationZ;
        }
        FxRenderer.getTimer().applyMatrix(transform.values);
    }

    private float lastPosX, lastPosY, lastScaleX, lastRotate;

    /**
     * false reads blend, depth and framebuffer state into the static fields, and true writes them
     * back. render calls false just before drawScene and true right after.
     */
    public void setGlState(boolean restore) {
        if (restore) {
            if (blendEnabled) {
                glEnable(GL_BLEND);
            } else {
                glDisable(GL_BLEND);
            }

            // Restores with glBlendFunc, using the saved alpha-channel factors for both colour and
            // alpha.
            glBlendFunc(blendSrc, blendDst);

            if (depthTestEnabled) {
                glEnable(GL_DEPTH_TEST);
            } else {
                glDisable(GL_DEPTH_TEST);
            }

            glDepthFunc(depthFunc);
            glBindFramebuffer(GL_FRAMEBUFFER, framebufferBinding);
        } else {
            int[] vars = new int[1];
            // glGetIntegerv on a capability returns 1 or 0, so > 0 reads it as enabled.
            glGetIntegerv(GL_BLEND, vars, 0);
            blendEnabled = vars[0] > 0;
            glGetIntegerv(GL_BLEND_SRC_ALPHA, vars, 0);
            blendSrc = vars[0];
            glGetIntegerv(GL_BLEND_DST_ALPHA, vars, 0);
            blendDst = vars[0];
            glGetIntegerv(GL_DEPTH_TEST, vars, 0);
            depthTestEnabled = vars[0] > 0;
            glGetIntegerv(GL_DEPTH_FUNC, vars, 0);
            depthFunc = vars[0];
            glGetIntegerv(GL_FRAMEBUFFER_BINDING, vars, 0);
            framebufferBinding = vars[0];
        }
    }

    /**
     * Each text setter ANDs the flag with whether the value is unchanged: setting the same align
     * keeps it, while a new align clears it and forces a rebuild in drawText.
     */
    public void setTextAlign(int textAlign) {
        textDirty &=textAlign == this.textAlign;
        this.textAlign = textAlign;
    }

    public void setStrokeWidth(int strokeWidth) {
        textDirty &= strokeWidth == this.strokeWidth;
        this.strokeWidth = strokeWidth;
    }

    /**
     * Only scaleToLimit reads charWidth, so the flag is left alone; setTextWidthLimit does the
     * same.
     */
    public void setCharWidth(float width) {
        this.charWidth = width;
    }

    public void setTextLayoutMode(int mode) {
        textDirty &=mode == this.textLayoutMode;
        this.textLayoutMode = mode;
    }

    public void setBaseScale(float baseScale) {
        textDirty &= baseScale == this.baseScale;
        this.baseScale = baseScale;
    }

    public void setTextWidthLimit(float count) {
        this.textWidthLimit = count;
    }


    public void setText(String text) {
        textDirty &= TextUtils.equals(text,this.text);
        this.text = text;
    }

    public void setTextAlpha(int alpha) {
        textDirty &= alpha == this.textAlpha;
        this.textAlpha = alpha;
    }

    public void setTextColor(int color) {
        textDirty &= color == this.textColor;
        this.textColor = color;
    }

    public void setBackgroundColor(int color) {
        textDirty &= color == this.backgroundColor;
        this.backgroundColor = color;
    }

    public void setFontName(String fontName) {
        textDirty &= TextUtils.equals(fontName,this.fontName);
        this.fontName = fontName;
    }

    public void setBold(boolean enable) {
        textDirty &= enable == this.textBold;
        this.textBold = enable;
    }

    public void setShadow(boolean enable) {
        textDirty &= this.textShadow == enable;
        this.textShadow = enable;
    }

    public void setItalic(boolean enable) {
        textDirty &= this.textItalic == enable;
        this.textItalic = enable;
    }

    @Override
    protected void render(float time) throws FileNotFoundException, Pipeline.PipelineException {
        // Picture-in-picture remapping comes first, so the play-mode step sees the remapped time.
        if (this.type == EffectType.PIPNEW && pipCurve != null)
            time = applyPipCurve(time);

        // For play mode 1 with own duration above MathConstants.epsilon, time loops when the
        // effect duration equals it (own 2, time 5.5 gives 1.5) and is stretched otherwise (own 2,
        // effect 4, time 3 gives 1.5).
        if (params != null && params.play_mode == 1) {
            float duration = params.effectSelfDuration;

            if (duration > MathConstants.epsilon) {
                float effectDuration = params.effectDuration;

                if (effectDuration == duration) {
                    //取余数
                    time = time % duration;
                }
                else if (effectDuration > 0) { // 动画的时长，一定要大于0
                    time = (time * duration) / effectDuration;
                }
            }
        }

        FxEngineWrapper timer = FxRenderer.getTimer();

        // Until a scene is loaded, nothing is drawn and no GL state is touched.
        if (this.effectIndex >= 0) {
            //设置场景角标
            timer.setScene(effectIndex);

            // Frame inputs: slots 0 and 1 go to engine slots 1 and 2, while header sections bind
            // slot 0 to engine slot 0 instead. A null slot is skipped.
            if (!headerOnly) {
                if (frameTexture0 < 0) {
                    frameTexture0 = timer.createBitmap(2, 2, 0);
                    Logger.INSTANCE.log(
                            EnVideoEditor.INSTANCE.getLogCategory(),
                            logTag,
                            logTag+ "image0 id is " + frameTexture0);
                }

                if (frameTexture1 < 0) {
                    frameTexture1 = timer.createBitmap(2, 2, 0);
                    Logger.INSTANCE.log(
                            EnVideoEditor.INSTANCE.getLogCategory(),
                            logTag,
                            logTag+ "image1 id is " + frameTexture1);
                }

                if (slots[0] != null) {
                    timer.setBitmapNativeId(frameTexture0, slots[0].getTextureId());
                    timer.setBitmapSlot(1, frameTexture0);
                }

                if (slots[1] != null) {
                    timer.setBitmapNativeId(frameTexture1, slots[1].getTextureId());
                    timer.setBitmapSlot(2, frameTexture1);
                }
            } else { // 封面
                Logger.INSTANCE.log(
                        EnVideoEditor.INSTANCE.getLogCategory()
                        , logTag
                        , "load_status rendering header");

                if (videoHeaderTexture < 0) {
                    videoHeaderTexture = timer.createBitmap(2, 2, 0);
                    Logger.INSTANCE.log(
                            EnVideoEditor.INSTANCE.getLogCategory(),
                            logTag,
                            logTag + "imageVideo id is " + videoHeaderTexture);
                }

                if (slots[0] != null) {
                    timer.setBitmapNativeId(videoHeaderTexture, slots[0].getTextureId());
                    timer.setBitmapSlot(0, videoHeaderTexture);
                }
            }

            //处理WEBP部分
            String webpPath = this.getWebpPath();
            if (!TextUtils.isEmpty(webpPath)) {
                drawImage(time, webpPath, timer);
            }

            //处理text部分
            if (!TextUtils.isEmpty(text)) {
                drawText(timer);
                time = scaleToLimit(time);
            }

            // Depth is cleared to 1.0 so the scene's depth test starts from an empty buffer.
            glClearDepthf(1.0f);
            //清除深度缓冲区
            glClear(GL_DEPTH_BUFFER_BIT);

            setGlState(false);
            //绘制场景
            timer.drawScene(time);
            setGlState(true);
        }
    }

    /**
     * Works only for mode 2 with both arrays set, and time before durations[0] is unchanged.
     * offsets[0] marks the first start; each step i extends end by offsets[2i-1] and start by
     * durations[i]. A time at or before one of them gets the odd offsets added up to i-1 or i.
     * offsets needs at least 2 * durations.length - 1 entries.
     */
    public float applyPipCurve(float time) {
        if (pipCurve.mode != 2 || pipCurve.durations == null || pipCurve.offsets == null)
            return time;

        float start = 0f;
        float end = 0f;

        for (int i = 0; i < pipCurve.durations.length; i++) {
            if (time < pipCurve.durations[0])
                break;

            if (i == 0) {
                start = pipCurve.offsets[0];
                end = start;
            }

            if (i != 0) {
                end = start + pipCurve.offsets[i * 2 - 1];
                start += pipCurve.durations[i];
            }

            if (time <= end) {
                for (int j = 1; j < i; j++) {
                    time += pipCurve.offsets[j * 2 - 1];
                }
                break;
            }

            // Example: with durations [1, 2], offsets [3, 1] and time 5, step 0 sets start and end
            // to 3. Step 1 gives end 4 and start 5, so 5 <= start adds offsets[1] and returns 6.
            if (time <= start) {
                for (int j = 1; j <= i; j++) {
                    time += pipCurve.offsets[j * 2 - 1];
                }
                break;
            }
        }

        return time;
    }

    //加载场景
    @Override
    public boolean loadFromPath(String resPath) {
        // effectPath is stored even when loadScene returns -1, and the result is true only for a
        // valid index. Unlike the scaled loader, type is not changed here.
        boolean result = false;

        this.effectIndex = -1;
        //加载场景获取到场景信息
        this.effectIndex = FxRenderer.getTimer().loadScene(resPath);
        this.effectPath = resPath;

        if (this.effectIndex != -1) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean loadFromPathScaled(String resPath, float scale) {
        // Returns true whenever the file exists, whatever index loadScene gives; a missing file
        // leaves effectIndex, effectPath and type untouched.
        File file = new File(resPath);

        if (file.exists()) {
            this.effectIndex = FxRenderer.getTimer().loadScene(resPath);
            this.effectPath = resPath;
            this.type = detectType(resPath);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A material whose config.json gives Type 5 (picture-in-picture, as the theme groups its
     * effects) plays on timeline time.
     */
    private static EffectType detectType(String resPath) {
        // Reads the type from the scene file's parent directory: 5 gives PIPNEW, anything else
        // NORMAL.
        return RenderUtils.readType(new File(resPath).getParent()) == 5 ? EffectType.PIPNEW : EffectType.NORMAL;
    }

    /**
     * Curve read by the factories for applyPipCurve; mode 2 turns it on.
     */
    public static class TimeCurve {
        public float durations[] = null;
        public float offsets[] = null;
        public int mode = 0;
    }
}
