/*
 * Draws a subtitle or sticker by driving a theme section fetched from EnFxManager, rather than
 * with a shader of its own. String parameters set the theme path, position, rotation, scale, the
 * two sticker values, the start time and the editor time. Dispatch copies the current values into
 * the theme and binds the texture holder fx as slot 0. It then applies the theme at the playback
 * time, or at editorTime during a paused preview with fade display on. The view size is static, so
 * all instances share it.
 */
package filters;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obsavel.libenjoyvideoeditor.ConfigCompanion;
import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager;

import java.io.FileNotFoundException;

import enjoy.log.Logger;
import app.render.Pipeline;
import render.Effect;
import render.RenderParams;
import render.TextureRenderer;
import app.effect.scene.ThemeBaseSection;
import app.effect.scene.ThemeFxSection;

public class SubtitleStickerFx extends Effect {
    Bitmap overlayBitmap = null;
    TextureRenderer fx = null;
    /**
     * This is set whenever a tracked value changes in setStringParam and is cleared on the next
     * dispatch.
     */
    boolean dirty = false;
    // 文字坐标X
    float textPosX = 0;
    // 文字坐标Y
    float textPosY = 0;
    // 文字旋转角度
    float rotation = 0;
    // 文字缩放
    float scale = 0;

    // 贴纸预览时是否闪烁，是否显示
    int fadeShow = 0;
    private float stickerWidth = 0;
    private float stickerHeight = 0;
    float startTime2 = 0; // 加字时间开始
    // 贴纸截取后新的开始时间
    public float editorTime;

    /**
     * These are static, so a setViewSize call from any instance, including any constructor,
     * changes the size that every instance passes to its theme.
     */
    static int viewWidth;
    static int viewHeight;
    private static boolean sizeChanged;

    private ThemeBaseSection theme = null;
    public String u3dPath;


    public SubtitleStickerFx(int width, int height){
        super();
        setViewSize(width, height);
        fx = new TextureRenderer();
    }

    /**
     * sizeChanged is raised only when either dimension differs from the stored one, and it is not
     * cleared here.
     */
    static public void setViewSize(int w, int h){
        if(viewHeight != h || viewWidth != w){
            sizeChanged = true;
        }
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void setFloatParam(String name, float value){

    }

    @Override
    public void setStringParam(String name,String value){
        // Null or empty names are ignored, and so are names with no matching case. The numeric
        // cases throw NumberFormatException on text that does not parse.
        if(TextUtils.isEmpty(name)){
            return;
        }
        switch (name){
            case "u3dPath":
                // value must not be null here. A new path replaces the theme with the section
                // looked up for it, using the same section type 3 that dispatch sets. If the
                // lookup gives null, dispatch logs it and draws nothing.
                if(!value.equals(u3dPath)) {
                    u3dPath=value;
                    dirty = true;
                    this.theme =  EnFxManager.getSubtitleFxFromU3dPath(value,3);
                }
                break;
            case "normalizedOffsetX":
                // These four keys write straight into the current theme and do not set dirty. They
                // take effect only after u3dPath has produced a ThemeFxSection. normalizedHeight
                // is stored as textRotation and normalizedWidth as textScale.
                if(theme instanceof ThemeFxSection) {
                    ((ThemeFxSection)this.theme).offsetX = Float.parseFloat(value);
                }
                break;
            case "normalizedOffsetY":
                if(theme instanceof ThemeFxSection) {
                    ((ThemeFxSection)this.theme).offsetY = Float.parseFloat(value);
                }
                break;
            case "normalizedHeight":
                if(theme instanceof ThemeFxSection) {
                    ((ThemeFxSection)this.theme).textRotation = Float.parseFloat(value);
                }
                break;

            case "normalizedWidth":
                if(theme instanceof ThemeFxSection){
                    ((ThemeFxSection)this.theme).textScale = Float.parseFloat(value);
                }
                break;
            case "stickerWidth":
                // Each numeric key marks dirty only when the parsed value differs from the stored
                // one, so resending the same value changes nothing.
                if(stickerWidth != Float.parseFloat(value)) {
                    stickerWidth = Float.parseFloat(value);
                    dirty = true;
                }
                break;
            case "stickerHeight":
                if(stickerHeight != Float.parseFloat(value)) {
                    stickerHeight = Float.parseFloat(value);
                    dirty = true;
                }
                break;
            case "textPosX":
                if (textPosX != Float.parseFloat(value)){
                    textPosX = Float.parseFloat(value);
                    dirty = true;
                }
                break;
            case "textPosY":
                if (textPosY != Float.parseFloat(value)){
                    textPosY = Float.parseFloat(value);
                    dirty = true;
                }
                break;
            case "rotation":
                if (rotation != Float.parseFloat(value)){
                    rotation = Float.parseFloat(value);
                    dirty = true;
                }
                break;
            case "scale":
                if (scale != Float.parseFloat(value)){
                    scale=Float.parseFloat(value);
                    dirty = true;
                }
                break;
            case "startTime":
                if (startTime2 != Float.parseFloat(value)){
                    startTime2 = Float.parseFloat(value);
                    dirty = true;
                }
                break;
            case "editorTime":
                if(editorTime != Float.parseFloat(value)) {
                    editorTime = Float.parseFloat(value);
                    dirty = true;
                }
                break;
            case "isFadeShow":
                // This value is parsed as an integer, and only 1 enables the paused-preview path
                // in dispatch.
                if(fadeShow !=Integer.parseInt(value)) {
                    fadeShow = Integer.parseInt(value);
                    dirty = true;
                }
                break;
        }
    }

    void clearDirty(){
        dirty = false;
    }

    /**
     * This is empty because drawing happens in dispatch, through the theme.
     */
    @Override
    protected void render(float time) {
    }

    @Override
    protected void dispatch(float time, RenderParams params) throws FileNotFoundException, Pipeline.PipelineException {
        // With no theme, because u3dPath is unset or its lookup gave null, this effect draws
        // nothing for the frame.
        if(theme==null){
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "SubtitleByStyle",
                    "getSubtitleFxFromU3dPath() theme==null");
            return;
        }
        theme.setSectionType(3);
        theme.setSize(viewWidth,viewHeight);
        theme.setProgress(super.progress);
        theme.setRotate(rotation);
        theme.setPosition(textPosX, textPosY);
        theme.setScale(scale);

        // stickerWidth and stickerHeight go to the theme as its time range, not as a size.
        theme.setSlot(0, fx);
        theme.setTimeRange(stickerWidth,stickerHeight);

        // Clearing dirty does not change what is applied, because the same values are pushed to
        // the theme on every dispatch.
        if(dirty){
            this.clearDirty();
        }

        // 预览时如果闪烁
        if(ConfigCompanion.isFxPreviewPause  && fadeShow == 1) {
            theme.setFlipped(true);
            theme.apply(editorTime, params);
        } else {
            theme.setFlipped(false);
            theme.apply(time, params);
        }
    }
}
