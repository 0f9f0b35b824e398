/*
 * Draws a subtitle. The text is rendered into a GL texture and shown on a quad that is scaled,
 * rotated, placed at a pixel position and optionally moved by keyframes. setStringParam and
 * setTypeface update two style objects and raise the dirty flags. On the next render, dirty
 * redraws the text texture, layoutDirty recomputes the quad fit, and then the texture is bound,
 * the uniforms set and the quad drawn with alpha blending. style drives drawing and styleCopy
 * drives measuring; they are kept in step except for font-size capping and the stroke width
 * derived from it. onStop releases the renderer's bitmap and then frees the texture.
 */
package filters;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import enjoy.log.Logger;
import render.Effect;
import render.ShaderProgram;
import app.render.GlTexture;
import app.render.QuadMeshBuilder;
import app.render.SubtitleLineMetrics;
import app.render.SubtitleRenderer;
import app.render.TextRenderer;
import app.render.TextRenderer.TextStyle;

public class SubtitleEffect extends Effect {
    final String tag = "SubtitleFx";
    /**
     * Quad mesh drawn each frame; it is also handed to the text renderer when the text texture is
     * rebuilt.
     */
    QuadMeshBuilder quad = new QuadMeshBuilder();
    /**
     * Draws the text bitmap from style; its getScale result becomes the quad's base width in
     * updateLayout.
     */
    SubtitleRenderer textRenderer = new SubtitleRenderer();
    /**
     * Style used for drawing the texture; its font size is capped at 200.
     */
    TextStyle style = new TextStyle();
    /**
     * Holds the GL texture that renderText fills and render binds; it is freed in onStop.
     */
    GlTexture textureHolder = new GlTexture();
    ShaderProgram program = null;
    /**
     * Style used only for measuring the layout; it keeps the uncapped font size and the stroke
     * width derived from it.
     */
    TextStyle styleCopy = new TextStyle();
    TextRenderer layoutBuilder = new TextRenderer();
    /**
     * Output size in pixels, used to turn pixel positions into clip space and text size into view
     * fractions.
     */
    int viewWidth;
    int viewHeight;

    String text = "";
    /**
     * Set when the text image must be redrawn and re-uploaded; render clears it before doing so.
     */
    boolean dirty = false;
    /**
     * Pixel size of the box that holds the text after rotation, set by updateLayout.
     */
    float textWidth = 0;
    float textHeight = 0;
    /**
     * Static position in pixels from the top-left; whenever keyframes are set, they replace it.
     */
    float posX = 0;
    float posY = 0;
    float rotation = 0;
    int fadeShow = 0;
    /**
     * Clip-space distance per unit of time, added to every vertex to give a constant drift.
     */
    float speedX = 0f;
    float speedY = 0f;
    /**
     * Last outline_width value, kept so font-size changes can rescale the stroke width.
     */
    private int outlineWidth = 0;

    /**
     * Offset added to progress before the keyframe lookup, so keyframe times are compared against
     * startTime4 + progress.
     */
    float startTime4 = 0;
    /**
     * Parsed textMoveStr, one row per keyframe as {start, end, x, y} with x and y in pixels like
     * posX and posY; null means no movement.
     */
    float[][] moveKeyframes = null;
    /**
     * Last raw move string, kept so an identical value is not parsed again.
     */
    String moveStr;

    public SubtitleEffect(int viewWidth, int viewHeight) {
        setViewSize(viewWidth, viewHeight);
        // Vertex stage: each corner is scaled by xy_scale (quadWidth, quadHeight), rotated by rot,
        // scaled by xy_scale_post (ratioX, ratioY), then shifted by xy_offset and by speed times
        // time. textUV flips v. When isFadeEnable is non-zero, fadeAlpha ramps from 0 to 1 over
        // fade_time and back down over the last fade_time before duration. Fragment stage: with
        // smode 1 it paints the fill colour cr, cg, cb and keeps only the texture's alpha;
        // otherwise it keeps the texture's colours. Both modes multiply alpha by fadeAlpha.
        program = new ShaderProgram("""
                uniform float speedx;
                uniform float speedy;
                uniform float fade_time;
                uniform vec2 xy_scale;
                uniform vec2 xy_scale_post;
                uniform vec2 xy_offset;
                varying vec2 textUV;
                varying float fadeAlpha;
                uniform float rot;
                vec2 rotate(vec2 pos,float r){
                   vec2 tuv=vec2(0,0);
                   float cs=cos(r);
                   float si=sin(r);
                   tuv.x=pos.x*cs-pos.y*si;
                   tuv.y=pos.x*si+pos.y*cs;
                   return tuv;
                }
                uniform int isFadeEnable;
                void main(){
                   fadeAlpha = 1.0;
                   if(isFadeEnable != 0){
                      if(time < fade_time){
                          fadeAlpha = time / fade_time;
                      }else if(time > duration - fade_time){
                          fadeAlpha = (duration - time) / fade_time;
                      }
                   }
                   float uvx=hlv_texcoord.x*target_fix.x;
                   float uvy=hlv_texcoord.y*target_fix.y;
                   float scalex  = hlv_position.x * xy_scale.x;
                   float scaley  = hlv_position.y * xy_scale.y;
                   vec4 postion = vec4(rotate(vec2(scalex, scaley), rot), hlv_position.z,1.0);   postion.x = postion.x * xy_scale_post.x + xy_offset.x;
                   postion.y = postion.y * xy_scale_post.y + xy_offset.y;
                   gl_Position=vec4(postion.xyz,1.0) + vec4(speedx * time, speedy * time, 0.0, 0.0);
                   hlf_texcoord=vec2(uvx,uvy);
                   textUV=vec2(hlv_texcoord.x,1.0 - hlv_texcoord.y);
                }
                """, """
                varying vec2 textUV;
                varying float fadeAlpha;
                uniform int smode;uniform float cr;uniform float cb;uniform float cg;void main(){
                vec4 c2=texture2D(hl_images[0],textUV);
                if(smode==1){c2=vec4(cr,cg,cb,c2.w * fadeAlpha);gl_FragColor=c2;}
                else{c2=vec4(c2.x,c2.y,c2.z,c2.w * fadeAlpha);gl_FragColor=c2;}
                }
                """);
    }

    /**
     * Returns the first row when progress is at or before its start, and the last row when
     * progress is at or past its end. Otherwise it returns the first row whose end is later than
     * progress, and it returns null only when there are no keyframes. With rows {0, 2, ...} and
     * {2, 4, ...}, progress 3 skips the first row (3 is not below 2) and returns the second.
     */
    private float[] findMoveKeyframe(float progress) {
        if (moveKeyframes != null && moveKeyframes.length > 0) {
            if (progress <= moveKeyframes[0][0]) {
                return moveKeyframes[0];
            } else if (progress >= moveKeyframes[moveKeyframes.length - 1][1]) {
                return moveKeyframes[moveKeyframes.length - 1];
            }
            // The earlier checks already put progress above the first start, so the loop simply
            // finds the first row ending after progress. A row is always found, because the last
            // end exceeds progress here.
            for (float[] keyframe : moveKeyframes) {
                if (progress >= moveKeyframes[0][0] && progress < keyframe[1]) {
                    return keyframe;
                }
            }
        }
        return null;
    }

    private float scaleX = 1;
    private float scaleY = 1;
    /**
     * Starts true so the first render computes the quad fit.
     */
    private boolean layoutDirty = true;

    // Measures the rotated text and derives the quad scale factors from it.
    private void updateLayout() {
        Matrix matrix = new Matrix();
        matrix.reset();
        layoutBuilder.setStyle(styleCopy);
        // Lines are split on newlines and measured with styleCopy, so the layout follows the
        // uncapped font size.
        SubtitleLineMetrics lineMetrics = layoutBuilder.measure(text.split("\n"));
        float width = lineMetrics.getMaxLineWidth();
        float height = lineMetrics.getTotalHeight();
        RectF rectF = new RectF(0, 0, width, height);
        // Rotating the text rectangle about its centre and mapping it gives the axis-aligned box
        // holding the rotated text; at 90 degrees, a 200 by 50 block becomes 50 by 200.
        matrix.postRotate(rotation, rectF.centerX(), rectF.centerY());
        matrix.mapRect(rectF);
        textWidth = rectF.width();
        textHeight = rectF.height();
        // A zero size, as with empty text, keeps the previous scale instead of setting it to zero.
        if (textHeight > 0) {
            scaleY = textHeight / viewHeight;
        }
        if (textWidth > 0) {
            scaleX = textWidth / viewWidth;
        }
        // The quad's base size is getScale wide by 1 high; the doubled rectangle below is rotated
        // by the same angle so its bounds can be compared with the text's.
        this.quadWidth = textRenderer.getScale();
        this.quadHeight = 1.0f;
        matrix.reset();
        rectF = new RectF(0, 0, this.quadWidth * 2, this.quadHeight * 2);
        matrix.postRotate(rotation, rectF.centerX(), rectF.centerY());
        matrix.mapRect(rectF);
        // When the rotated quad is relatively wider than the text, the first branch keeps the
        // height fraction and derives fitX from it; otherwise the second branch keeps the width
        // fraction and derives fitY.
        boolean scaleByWidth = rectF.width() / rectF.height() > textWidth / textHeight;
        if (scaleByWidth ? keepAspect : !keepAspect) {
            height = rectF.width() * textHeight / rectF.height();
            fitX = scaleX * height / textWidth;
            fitY = scaleY;
        } else {
            // Example with rotation 0, text 200 by 50, view 1000 by 500 and getScale 1: scaleX
            // 0.2, scaleY 0.1, rectangle 2 by 2, and 1 > 4 is false, so width = 200, fitX = 0.2,
            // fitY = 0.4, and then ratioX 0.2, ratioY 0.4.
            width = rectF.height() * textWidth / rectF.width();
            fitX = scaleX;
            fitY = scaleY * width / textHeight;
        }
        // Dividing by the rotated quad's half extents gives the post-rotation scale sent to
        // xy_scale_post.
        ratioX = fitX / (rectF.width() / 2);
        ratioY = fitY / (rectF.height() / 2);
    }

    @Override
    protected void render(float progress) {
        float x = posX;
        float y = posY;
        // When keyframes exist, they always supply the position, looked up on the offset timeline.
        float[] keyframe = this.findMoveKeyframe(startTime4 + progress);
        if (keyframe != null) {
            x = keyframe[2];
            y = keyframe[3];
        }

        // The texture is rebuilt only on frames after a change: uploadText draws the bitmap, then
        // renderText copies it into the texture, in that order, before the layout is refitted.
        if (dirty) {
            dirty = false;
            uploadText();
            renderText();
        }

        if (layoutDirty) {
            layoutDirty = false;
            updateLayout();
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        program.activate();
        // Solid-colour mode is used only when the text has neither stroke nor shadow; with either,
        // the texture's own colours must be kept.
        if (style.strokeWidth > 0) {
            program.setInt("smode", 0);
        } else {
            program.setInt("smode", style.shadow ? 0 : 1);
        }
        program.setInt("isFadeEnable", fadeShow);
        program.setInt("isFadeEnable", 0);
        // Converts pixels to clip space with y flipped: for a 1080 by 1920 view, x 540 gives 0 and
        // y 0 gives 1, the top edge.
        float offx = (-1 + ((x / (float) viewWidth) * 2));
        float offy = (1 - ((y / (float) viewHeight) * 2));

        program.setFloat2("xy_scale", quadWidth, quadHeight);
        program.setFloat2("xy_scale_post", ratioX, ratioY);
        program.setFloat2("xy_offset", offx, offy);
        program.setFloat("time", progress);
        program.setFloat("speedx", speedX);
        program.setFloat("speedy", speedY);
        // The angle is negated because clip space has y pointing up, while the pixel space of the
        // Matrix in updateLayout has y pointing down.
        program.setFloat("rot", toRadians(-rotation));
        int color = style.fillColor;
        // The masks 16711680, 65280 and 255 pick the red, green and blue bytes, each scaled to
        // 0..1; for example 0xFF336699 gives 0.2, 0.4 and 0.6.
        program.setFloat("cr", ((float) ((color & 16711680) >> 16)) / 255.0f);
        program.setFloat("cg", ((float) ((color & 65280) >> 8)) / 255.0f);
        program.setFloat("cb", ((float) (color & 255)) / 255.0f);
        program.setFrame(0, textureHolder.getTextureId());
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        quad.draw();
        program.deactivate();

        // Turns blending off again so it does not stay enabled after this draw.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void onStart() {
        // Frees the renderer's cached bitmap and logs the release; onStop reuses this.
        if (textRenderer != null) {
            textRenderer.recycleBitmap();
        }
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "SubtitleFx", this + "releaseNormal");
    }

    @Override
    public void onStop() {
        // The bitmap is released through onStart first, then the GL texture is freed.
        this.onStart();
        textureHolder.release();
    }

    @Override
    public void setFloatParam(String name, float value) {
    }

    @Override
    public void setStringParam(String name, String value) {
        // This local shadows the field. It records whether the drawn look changed, and only at the
        // end is it turned into a renderer style update and both field flags.
        boolean dirty = false;

        if (name == "title") {
            if (text != value) {
                dirty = (text == null || !text.equals(value));
                text = value;
            }
        } else if (name == "rotation") {
            // Rotation affects only the fit, so it sets layoutDirty without redrawing the texture.
            if (rotation != Float.parseFloat(value)) {
                rotation = Float.parseFloat(value);
                layoutDirty = true;
            }
        } else if (name == "color") {
            if (style.fillColor != Integer.parseInt(value)) {
                style.fillColor = Integer.parseInt(value);
                styleCopy.fillColor = style.fillColor;
                dirty = true;
            }
        } else if (name == "textPosX") {
            // Position values raise no flag, because render reads them every frame.
            float posX = Float.parseFloat(value);
            if (this.posX != posX) {
                this.posX = posX;
            }
        } else if (name == "textPosY") {
            float posY = Float.parseFloat(value);
            if (this.posY != posY) {
                this.posY = posY;
            }
        } else if (name == "textFontType") {
            if (style.text != value) {
                dirty = (style.text == null || !style.text.equals(value));
                style.text = value;
                styleCopy.text = value;
            }
        } else if (name == "textFontSize") {
            // styleCopy takes the raw size for measuring, and style takes it capped at 200 for
            // drawing. For 250, styleCopy gets 250 and style 200; with outline width 4, the stroke
            // widths become 10 and 8.
            float newSize = Float.parseFloat(value);

            if (styleCopy.textSize != newSize) {
                styleCopy.textSize = newSize;
                if (outlineWidth > 0) {
                    // Stroke width is recomputed from the outline width as width * size/100.
                    styleCopy.strokeWidth = (int) (outlineWidth * (newSize / 100));
                }
                layoutDirty = true;
            }

            if (newSize > 200) {
                newSize = 200;
            }
            if (style.textSize != newSize) {
                style.textSize = newSize;
                if (newSize > 200) {
                    style.textSize = 200;
                }
                if (outlineWidth > 0) {
                    style.strokeWidth = (int) (outlineWidth * (style.textSize / 100));
                }
                dirty = true;
            }
        } else if (name == "isFadeShow") {
            // The new fade setting raises dirty, so the text is redrawn and refitted.
            if (fadeShow != Integer.parseInt(value)) {
                fadeShow = Integer.parseInt(value);
                dirty = true;
            }
        } else if (name == "textStartTime") {
            if (startTime4 != Float.parseFloat(value)) {
                startTime4 = Float.parseFloat(value);
            }
        } else if (name == "textMoveStr") {
            // The format is comma-separated keyframes, each with up to four underscore-separated
            // numbers start_end_x_y, such as "0_2_100_200,2_4_300_400". Missing numbers stay 0, a
            // fifth number overruns the row, and a non-number throws NumberFormatException. An
            // empty or null value clears the movement.
            if (moveStr == null || !moveStr.equals(value)) {
                moveStr = value;
                if (TextUtils.isEmpty(value)) {
                    this.moveKeyframes = null;
                } else {
                    String[] keyframeStrs = this.moveStr.split(",");
                    this.moveKeyframes = new float[keyframeStrs.length][4];
                    for (int i = 0; i < keyframeStrs.length; i++) {
                        String[] pt = keyframeStrs[i].split("_");
                        float[] keyframe = new float[4];
                        for (int j = 0; j < pt.length; j++) {
                            keyframe[j] = Float.parseFloat(pt[j]);
                        }

                        this.moveKeyframes[i] = keyframe;
                    }
                }

            }
        } else if (name == "isBold") {
            if (style.bold != Boolean.parseBoolean(value)) {
                style.bold = Boolean.parseBoolean(value);
                styleCopy.bold = style.bold;
                dirty = true;
            }
        } else if (name == "isShadow") {
            if (style.shadow != Boolean.parseBoolean(value)) {
                style.shadow = Boolean.parseBoolean(value);
                styleCopy.shadow = style.shadow;
                dirty = true;
            }
        } else if (name == "isSkew") {
            if (style.italic != Boolean.parseBoolean(value)) {
                style.italic = Boolean.parseBoolean(value);
                styleCopy.italic = style.italic;
                dirty = true;
            }
        } else if (name == "textAlpha") {
            if (style.alpha != Integer.parseInt(value)) {
                style.alpha = Integer.parseInt(value);
                styleCopy.alpha = style.alpha;
                dirty = true;
            }
        } else if (name == "textAlign") {
            if (style.alignment != Integer.parseInt(value)) {
                style.alignment = Integer.parseInt(value);
                styleCopy.alignment = style.alignment;
                dirty = true;
            }
        } else if (name == "mirrorType") {
            if (style.padding != Integer.parseInt(value)) {
                style.padding = Integer.parseInt(value);
                styleCopy.padding = style.padding;
                dirty = true;
            }
        } else if (name == "outline_width") {
            // The stroke is the outline value times font size over 100, truncated, and it is
            // computed separately for each style; an outline of zero or less gives no stroke. Only
            // the drawing style's change forces a redraw, while the measuring style's change just
            // refits.
            int newWidth = Integer.parseInt(value);
            outlineWidth = newWidth;
            int actualWidth = newWidth > 0 ? (int) ((newWidth) * (style.textSize / 100)) : 0;
            int actualLineSpace = newWidth > 0 ? (int) ((newWidth) * (styleCopy.textSize / 100)) : 0;
            if (style.strokeWidth != actualWidth) {
                style.strokeWidth = actualWidth;
                dirty = true;
            }
            if (styleCopy.strokeWidth != actualLineSpace) {
                styleCopy.strokeWidth = actualLineSpace;
                layoutDirty = true;
            }
        } else if (name == "outline_color") {
            if (style.strokeColor != Integer.parseInt(value)) {
                style.strokeColor = Integer.parseInt(value);
                styleCopy.strokeColor = style.strokeColor;
                dirty = true;
            }
        } else if (name == "end") {
        } else if (name == "startColor") {
            int vals = Integer.parseInt(value);
            if (style.fillGradientStart != vals) {
                style.fillGradientStart = vals;
                styleCopy.fillGradientStart = vals;
                dirty = true;
            }
        } else if (name == "endColor") {
            int vals = Integer.parseInt(value);
            if (style.fillGradientEnd != vals) {
                style.fillGradientEnd = vals;
                styleCopy.fillGradientEnd = vals;
                dirty = true;
            }
        } else if (name == "direction") {
            int vals = Integer.parseInt(value);
            if (style.fillDirection != vals) {
                style.fillDirection = vals;
                styleCopy.fillDirection = vals;
                dirty = true;
            }
        } else if (name == "outline_startColor") {
            int vals = Integer.parseInt(value);
            if (style.strokeGradientStart != vals) {
                style.strokeGradientStart = vals;
                styleCopy.strokeGradientStart = vals;
                dirty = true;
            }
        } else if (name == "outline_endColor") {
            int vals = Integer.parseInt(value);
            if (style.strokeGradientEnd != vals) {
                style.strokeGradientEnd = vals;
                styleCopy.strokeGradientEnd = vals;
                dirty = true;
            }
        } else if (name == "outline_direction") {
            int vals = Integer.parseInt(value);
            if (style.strokeDirection != vals) {
                style.strokeDirection = vals;
                styleCopy.strokeDirection = vals;
                dirty = true;
            }
        } else if (name == "spacing") {
            float vals = Float.parseFloat(value);
            if (style.letterSpacing != vals) {
                style.letterSpacing = vals;
                styleCopy.letterSpacing = vals;
                dirty = true;
            }
        }

        // Any change to the drawn look hands the updated style to the renderer and marks both the
        // texture and the fit for the next render.
        if (dirty) {
            textRenderer.setStyle(style);
            this.dirty = true;
            this.layoutDirty = true;
        }
    }

    /**
     * Draws the current text with the renderer.
     */
    protected void uploadText() {
        textRenderer.drawSubtitle(text);
    }

    /**
     * Renders the text into the texture.
     */
    protected void renderText() {
        textRenderer.renderToTexture(quad, textureHolder.fetchTextureId());
    }

    protected void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Null, or the typeface already set, is ignored; otherwise both styles take the new one and
     * both flags are raised, as for a style parameter.
     */
    public void setTypeface(Typeface typeface) {
        if (typeface != null && typeface != style.typeface) {
            style.typeface = typeface;
            styleCopy.typeface = typeface;
            textRenderer.setStyle(style);
            dirty = true;
            this.layoutDirty = true;
        }
    }

    private static final float PI = 3.1415927F;

    protected float toRadians(float degrees) {
        // For example, 90 degrees gives about 1.5708.
        return degrees * PI / 180.f;
    }

    /**
     * Outputs of updateLayout: quadWidth and quadHeight feed xy_scale, ratioX and ratioY feed
     * xy_scale_post, and fitX and fitY are the intermediate view fractions.
     */
    private float quadWidth = 1;
    private float quadHeight = 1;
    private float ratioX = 1;
    private float ratioY = 1;
    private float fitX = 1;
    private float fitY = 1;
    /**
     * Never reassigned in this class, so the aspect branch in updateLayout depends on scaleByWidth
     * alone.
     */
    private boolean keepAspect = true;
}
