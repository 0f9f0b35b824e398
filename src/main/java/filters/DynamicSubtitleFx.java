/*
 * Draws a scrolling, optionally rotated subtitle over the frame. setStringParam records text,
 * style and motion settings and raises two flags. needsRebuild makes the next render redraw the
 * text through SubtitleRenderer and upload it into the GlTexture. needsLayout recomputes the scale
 * factors from rotation and the text_width/text_height sizes. render then picks a shading mode,
 * turns time into a scroll offset along one of four directions, pushes scale, offset, time and
 * fill color to the shader, and draws the quad with blending on. onStop frees both the renderer's
 * bitmap and the texture.
 */
package filters;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLES20;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import app.render.GlTexture;
import app.render.QuadMeshBuilder;
import app.render.SubtitleRenderer;
import app.render.TextRenderer;
import enjoy.log.Logger;
import render.Effect;
import render.ShaderProgram;

public class DynamicSubtitleFx extends Effect {
    final String logTag = "SubtitleDynalFx";

    /**
     * Passed to renderToTexture with the texture id, and drawn at the end of render.
     */
    QuadMeshBuilder textLayout = new QuadMeshBuilder();
    SubtitleRenderer textRenderer = new SubtitleRenderer();
    TextRenderer.TextStyle textStyle = new TextRenderer.TextStyle();

    GlTexture imageSource = new GlTexture();
    ShaderProgram shader = null;
    String title = "";
    /**
     * Output size in pixels; it divides textPosX/Y and text_width/height to map them into clip
     * space.
     */
    int targetWidth, targetHeight;

    /**
     * Starts true so the first render draws and uploads the text.
     */
    boolean needsRebuild = true;

    /**
     * Text box size in pixels from the text_width and text_height keys; zero until set.
     */
    float textWidth = 0, textHeight = 0;
    float textPosX = 0;
    float textPosY = 0;
    float rotation = 0;
    int fadeShow = 0;
    /**
     * Scroll speed; 1 / moveSpeed is the base duration of one pass, so 0.5 gives 2.
     */
    private float moveSpeed = 0.5f;
    /**
     * Text size as a fraction of the target size, set by updateScale.
     */
    private float scaleUnitX = 1.0f;
    private float scaleUnitY = 1.0f;

    private boolean needsLayout = true;

    /**
     * Pre-rotation scale sent as xy_scale; x comes from the renderer's scale and y stays 1.
     */
    private float xyScaleX = 1.0f;
    private float xyScaleY = 1.0f;
    private float postScaleX = 1.0f;
    private float postScaleY = 1.0f;

    /**
     * Half-size of the drawn text in clip space, and also how far past the edge a scroll starts
     * and ends.
     */
    private float fitScaleX = 1.0f;
    private float fitScaleY = 1.0f;

    /**
     * Never changed here, so the branch taken in updateLayout depends only on the aspect
     * comparison.
     */
    private boolean fitWidth = true;


    /**
     * 0 scrolls right to left, 1 left to right, 2 bottom to top and 3 top to bottom. Any other
     * value leaves the text at its set position but is timed like the vertical cases.
     */
    private int moveDirection = 1;

    private boolean isLoop = false;

    /**
     * Extra time after each pass when isLoop is set.
     */
    private final float loopGap = 0.5f;

    /**
     * Unscaled outline_width, kept so a font size change can rescale strokeWidth from it.
     */
    private int rawStrokeWidth = 0;


    public DynamicSubtitleFx(int w, int h) {
        super();
        targetWidth = w;
        targetHeight = h;
        // Vertex stage: when isFadeEnable is nonzero, alpha ramps from 0 to 1 over the first
        // fade_time and back to 0 over the last fade_time of duration. Positions are scaled by
        // xy_scale, rotated by rot, then scaled by xy_scale_post and shifted by xy_offset, and
        // textUV flips v. Fragment stage: smode 1 paints the uniform cr/cg/cb color with the
        // texture's alpha times fadeAlpha; otherwise it keeps the texture color and only fades
        // alpha.
        shader = new ShaderProgram(
                "uniform float fade_time;\n" +
                        "uniform vec2 xy_scale;\n" +
                        "uniform vec2 xy_scale_post;\n" +
                        "uniform vec2 xy_offset;\n" +
                        "varying vec2 textUV;\n" +
                        "varying float fadeAlpha;\n" +
                        "uniform float rot;\n" +
                        "vec2 rotate(vec2 pos,float r){\n" +
                        "   vec2 tuv=vec2(0,0);\n" +
                        "   float cs=cos(r);\n" +
                        "   float si=sin(r);\n" +
                        "   tuv.x=pos.x*cs-pos.y*si;\n" +
                        "   tuv.y=pos.x*si+pos.y*cs;\n" +
                        "   return tuv;\n" +
                        "}\n" +
                        "uniform int isFadeEnable;\n" +
                        "void main(){\n" +
                        "   fadeAlpha = 1.0;\n" +
                        "   if(isFadeEnable != 0){\n" +
                        "      if(time < fade_time){\n" +
                        "          fadeAlpha = time / fade_time;\n" +
                        "      }else if(time > duration - fade_time){\n" +
                        "          fadeAlpha = (duration - time) / fade_time;\n" +
                        "      }\n" +
                        "   }\n" +
                        "   float uvx=hlv_texcoord.x*target_fix.x;\n" +
                        "   float uvy=hlv_texcoord.y*target_fix.y;\n" +
                        "   float scalex  = hlv_position.x * xy_scale.x;\n" +
                        "   float scaley  = hlv_position.y * xy_scale.y;\n" +
                        "   vec4 postion = vec4(rotate(vec2(scalex, scaley), rot), hlv_position.z,1.0);" +
                        "   postion.x = postion.x * xy_scale_post.x + xy_offset.x;\n" +
                        "   postion.y = postion.y * xy_scale_post.y + xy_offset.y;\n" +
                        "   gl_Position = postion;\n" +
                        "   hlf_texcoord=vec2(uvx,uvy);\n" +
                        "   textUV=vec2(hlv_texcoord.x,1.0 - hlv_texcoord.y);\n" +
                        "}\n",
                "varying vec2 textUV;\n" +
                        "varying float fadeAlpha;\n" +
                        "uniform int smode;" +
                        "uniform float cr;" +
                        "uniform float cb;" +
                        "uniform float cg;\n" +
                        "uniform int loop;" +
                        "void main(){\n" +
                        "   vec4 c2=texture2D(hl_images[0],textUV);\n" +
                        "   if(smode==1){" +
                        "       c2=vec4(cr,cg,cb,c2.w * fadeAlpha);" +
                        "gl_FragColor=c2;}\n" +
                        "   else{" +
                        "       c2=vec4(c2.x,c2.y,c2.z,c2.w * fadeAlpha);" +
                        "gl_FragColor=c2;\n" +
                        "   }\n" +
                        "}\n");
    }

    /**
     * Draws the title with the style last given through setStyle; render calls it just before
     * uploadText.
     */
    private void updateText() {
        textRenderer.drawSubtitle(title);
    }

    private void uploadText() {
        textRenderer.renderToTexture(textLayout, imageSource.fetchTextureId());
    }

    /**
     * Converts pixel text size to a fraction of the target, e.g. 540 wide on a 1080 target gives
     * scaleUnitX 0.5. A non-positive size keeps the previous unit.
     */
    private void updateScale() {
        if (textHeight > 0) {
            scaleUnitY = (1.0f * textHeight) / targetHeight;
        }
        if (textWidth > 0) {
            scaleUnitX = (1.0f * textWidth) / targetWidth;
        }
    }

    /**
     * Rotates a 2·xyScaleX by 2 rectangle about its center and takes its bounding box. It then
     * fits the text into that box: fitScale is the text's half-size in clip space, and postScale
     * divides it by the box's half-extent. With rotation 0 and xyScaleX 1 the box is 2 by 2, so
     * postScale equals fitScale.
     */
    private void updateLayout() {
        xyScaleX = textRenderer.getScale();
        xyScaleY = 1.0f;
        Matrix matrix = new Matrix();
        matrix.reset();
        final RectF rect = new RectF(0.0f, 0.0f, 2.0f * xyScaleX, 2.0f * xyScaleY);
        matrix.postRotate(rotation, rect.centerX(), rect.centerY());
        matrix.mapRect(rect);

        boolean fw = false;
        // True when the rotated box is wider, relative to its height, than the text box.
        if (rect.width() / rect.height() > textWidth / textHeight) {
            fw = true;
        } else {
            fw = false;
        }

        // Since fitWidth is always true, this branch runs for relatively wider boxes: y keeps
        // scaleUnitY and x is stretched. For example, a 2 by 2 box and 100 by 200 text give hh
        // 200, so fitScaleX is twice scaleUnitX.
        if (fw == fitWidth) {
            final float hh = rect.width() * textHeight / rect.height();
            fitScaleX = hh * scaleUnitX / textWidth;
            fitScaleY = scaleUnitY;
        } else {
            final float ww = rect.height() * textWidth / rect.width();
            fitScaleX = scaleUnitX;
            fitScaleY = ww * scaleUnitY / textHeight;
        }

        // Dividing by half the box size maps the rotated positions, which span that box, to the
        // fitted size.
        postScaleX = fitScaleX /(rect.width() / 2.0f);
        postScaleY = fitScaleY /(rect.height() / 2.0f);

    }

    @Override
    protected void render(float time) {
        // Text is redrawn and uploaded only after a style change, not on every frame.
        if (needsRebuild) {
            needsRebuild = false;
            updateText();
            uploadText();
        }

        // Layout depends on rotation, text size and renderer scale, so it is recomputed only when
        // one of them changes.
        if (needsLayout) {
            needsLayout = false;
            updateLayout();
        }

        // Blending lets the texture's alpha, scaled by the fade, show the frame beneath; it is
        // turned off again after drawing.
        GLES20.glEnable(GLES20.GL_BLEND);
        shader.activate();

        // Stroked or shadowed text keeps the texture's own colors (mode 0); plain text is painted
        // with the fill color (mode 1).
        if (textStyle.strokeWidth > 0) {
            shader.setInt("smode", 0);
        } else {
            shader.setInt("smode", textStyle.shadow ? 0 : 1);
        }
        shader.setInt("isFadeEnable", fadeShow);

        shader.setInt("isFadeEnable", 0);
        shader.setFloat("rot", toRadians(-rotation));

        // Duration of one pass is 1/moveSpeed scaled by the text's share of the axis it moves
        // along. For example, speed 0.5 and scaleUnitX 0.5 give 1.0 for directions 0 and 1.
        float movePara = 1.0f / moveSpeed;
        switch (moveDirection) {
            case 0:
            case 1:
                movePara = movePara * scaleUnitX;
                break;
            case 2:
            case 3:
            default:
                movePara = movePara * scaleUnitY;
                break;
        }

        // when looping, wrap time into one scroll period plus a short gap
        if (isLoop) {
            // movePara also grows by 1/moveSpeed, which slows the scroll. Continuing the example,
            // movePara becomes 1 + 2 = 3 and the period becomes 3.5, so time 5 wraps to 1.5.
            movePara += 1.0f / moveSpeed;
            float loopPeriod = loopGap + movePara;
            time = (time / loopPeriod - (float) Math.floor(time / loopPeriod)) * loopPeriod;
        }

        // Pixel position to clip space with y flipped: textPosX 540 on a 1080 target gives 0, and
        // textPosY 0 gives 1. On the axis a scroll moves along, the switch below replaces this
        // value.
        float offsetX = ((float) textPosX) / targetWidth * 2 -  1;
        float offsetY = - ((float) textPosY) / targetHeight * 2 +  1;

        if (view != null) {
            // The scroll animates while this text is not being edited, while playing, before
            // output begins, or while seeking; otherwise time is set to 0.
            if ((!view.isDynalTextEditState || view.isPlaying()) ||
                    view.preBeginOutPut || view.isSeekMoving) {
                switch (moveDirection) {
                    case 0:
                        // Starts fitScaleX past the right edge and travels 2 + 2·fitScaleX, ending
                        // the same distance past the left edge at time movePara. Halfway through
                        // it sits at 0.
                        offsetX = 1 + fitScaleX - ((2 + 2 * fitScaleX) * time / movePara);
                        break;
                    case 1:
                        // Mirror of case 0: enters from the left and leaves past the right.
                        offsetX = -fitScaleX - 1  + ((2 + 2 * fitScaleX) * time / movePara);
                        break;
                    case 2:
                        // Enters below the bottom edge and leaves past the top.
                        offsetY = -1 - fitScaleY + ((2 + 2 * fitScaleY) * time / movePara);
                        break;
                    case 3:
                        // Enters above the top edge and leaves below the bottom.
                        offsetY = 1 + fitScaleY - ((2 + 2 * fitScaleY) * time / movePara);
                        break;
                    default:
                        break;
                }
            } else {
                time = 0;
            }

        } else {
                time = 0;
        }

        shader.setFloat2("xy_scale", xyScaleX, xyScaleY);
        shader.setFloat2("xy_scale_post", postScaleX, postScaleY);
        shader.setFloat2("xy_offset", offsetX, offsetY);

        // The wrapped time, or 0 when not animating, is what the vertex shader's fade compares
        // with fade_time.
        shader.setFloat("time", time);

        // color
        int color = textStyle.fillColor;
        // Takes RGB from the ARGB fill color and drops alpha: 0xFF336699 gives 0.2, 0.4 and 0.6.
        float cr = ((color & 0x00ff0000) >> 16) / 255.0f;
        float cg = ((color & 0x0000ff00) >> 8) / 255.0f;
        float cb = ((color & 0x000000ff) / 255.0f);
        shader.setFloat("cr", cr);
        shader.setFloat("cg", cg);
        shader.setFloat("cb", cb);


        // Slot 0 feeds hl_images[0], the texture that uploadText renders into.
        shader.setFrame(0, imageSource.getTextureId());
        textLayout.draw();
        shader.deactivate();

        GLES20.glDisable(GLES20.GL_BLEND);
    }


    /**
     * Degrees to radians using a float pi.
     */
    float toRadians(float r) {
        return r * 3.1415927f / 180.0f;
    }

    /**
     * Frees the renderer's bitmap and logs; onStop calls this before freeing the texture.
     */
    @Override
    public void onStart() {
        if (textRenderer != null) {
            textRenderer.recycleBitmap();
        }
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "SubtitleDynalNew","" + this + "releaseNormal");
    }

    @Override
    public void onStop() {
        onStart();
        imageSource.release();
    }

    @Override
    public void setFloatParam(String name, float value) {

    }

    /**
     * Each key updates its field only when the value differs. Keys that change the rendered text
     * set updateStyle. Position, motion and loop keys are only read by render. text_width and
     * text_height redo scale and layout without redrawing. parseInt, parseFloat and parseBoolean
     * convert the values, and the first two throw on malformed text.
     */
    @Override
    public void setStringParam(String key, String value) {
        boolean updateStyle = false;
        if (key == "title") {
            if (title != value) {
                // A rebuild happens only if the text content differs, not merely for a different
                // String object.
                updateStyle = (title == null || !title.equals(value));
                title = value;
            }
        } else if (key == "rotation") {
            if (rotation != Float.parseFloat(value)) {
                rotation = Float.parseFloat(value);
                needsLayout = true;
            }
        } else if (key == "color") {
            if (textStyle.fillColor != Integer.parseInt(value)) {
                textStyle.fillColor = Integer.parseInt(value);
                updateStyle = true;
            }
        } else if (key == "startColor") {
            int parseInt = Integer.parseInt(value);
            if (textStyle.fillGradientStart != parseInt) {
                textStyle.fillGradientStart = parseInt;
                updateStyle = true;
            }
        } else if (key == "endColor") {
            int parseInt2 = Integer.parseInt(value);
            if (textStyle.fillGradientEnd != parseInt2) {
                textStyle.fillGradientEnd = parseInt2;
                updateStyle = true;
            }
        } else if (key == "direction") {
            int parseInt3 = Integer.parseInt(value);
            if (textStyle.fillDirection != parseInt3) {
                textStyle.fillDirection = parseInt3;
                updateStyle = true;
            }
        } else if (key == "outline_color") {
            if (textStyle.strokeColor != Integer.parseInt(value)) {
                textStyle.strokeColor = Integer.parseInt(value);
                updateStyle = true;
            }
        } else if (key == "outline_startColor") {
            int parseInt4 = Integer.parseInt(value);
            if (textStyle.strokeGradientStart != parseInt4) {
                textStyle.strokeGradientStart = parseInt4;
                updateStyle = true;
            }
        } else if (key == "outline_endColor") {
            int parseInt5 = Integer.parseInt(value);
            if (textStyle.strokeGradientEnd != parseInt5) {
                textStyle.strokeGradientEnd = parseInt5;
                updateStyle = true;
            }
        } else if (key == "outline_direction") {
            int parseInt6 = Integer.parseInt(value);
            if (textStyle.strokeDirection != parseInt6) {
                textStyle.strokeDirection = parseInt6;
                updateStyle = true;
            }
        } else if (key == "outline_width") {
            int parseInt7 = Integer.parseInt(value);
            rawStrokeWidth = parseInt7;
            if (parseInt7 > 0) {
                // Stroke scales with font size: outline_width 10 at textSize 50 gives 5.
                parseInt7 =  (int) (parseInt7 * (textStyle.textSize / 100));

            }
            if (textStyle.strokeWidth != parseInt7) {
                textStyle.strokeWidth = parseInt7;
                updateStyle = true;
            }
        } else if (key == "textPosX") {
            float x = Float.parseFloat(value);
            if (textPosX != x) {
                textPosX = x;
            }
        } else if (key == "move_direction") {
            if (moveDirection != Integer.parseInt(value)) {
                moveDirection = Integer.parseInt(value);
            }
         } else if (key == "is_loop") {
            if (isLoop != Boolean.parseBoolean(value)) {
                isLoop = Boolean.parseBoolean(value);
            }
         } else if (key == "move_speed") {
            if (moveSpeed != Float.parseFloat(value)) {
                moveSpeed = Float.parseFloat(value);
            }
        } else if (key == "textPosY") {
            float y = Float.parseFloat(value);
            if (textPosY != y) {
                textPosY = y;
            }
        } else if (key == "textFontType") {
            if (textStyle.text != value) {
                updateStyle = (textStyle.text == null || !textStyle.text.equals(value));
                textStyle.text = value;
            }
        } else if (key == "textFontSize") {
            float fontSize = Float.parseFloat(value);

            // Font sizes above 200 are capped at 200 before comparison.
            if (fontSize > 200) {
                fontSize = 200;
            }

            if (textStyle.textSize != fontSize) {
                textStyle.textSize = fontSize;
                updateStyle = true;

                if (fontSize > 200) {
                    textStyle.textSize = 200;
                }

                if (rawStrokeWidth > 0) {
                    // Rescales the stroke width as set by outline_width, so font size changes do
                    // not compound the scale.
                    textStyle.strokeWidth = (int) (rawStrokeWidth * (textStyle.textSize / 100));
                }
            }
        } else if (key == "isFadeShow") {
            if (fadeShow != Integer.parseInt(value)) {
                fadeShow = Integer.parseInt(value);
                updateStyle = true;
            }
        } else if (key == "isBold") {
            if (textStyle.bold != Boolean.parseBoolean(value)) {
                textStyle.bold = Boolean.parseBoolean(value);
                updateStyle = true;
            }
        } else if (key == "isShadow") {
            if (textStyle.shadow != Boolean.parseBoolean(value)) {
                textStyle.shadow = Boolean.parseBoolean(value);
                updateStyle = true;
            }
        } else if (key == "isSkew") {
            if (textStyle.italic != Boolean.parseBoolean(value)) {
                textStyle.italic = Boolean.parseBoolean(value);
                updateStyle = true;
            }
        } else if (key == "textAlpha") {
            if (textStyle.alpha != Integer.parseInt(value)) {
                textStyle.alpha = Integer.parseInt(value);
                updateStyle = true;
            }
        } else if (key == "mirrorType") {
            if (textStyle.padding != Integer.parseInt(value)) {
                textStyle.padding = Integer.parseInt(value);
                updateStyle = true;
            }
        } else if (key == "spacing") {
            float spacing = Float.parseFloat(value);
            if (textStyle.letterSpacing != spacing) {
                textStyle.letterSpacing = spacing;
                updateStyle = true;
            }
        } else if (key == "textAlign") {
            if (textStyle.alignment != Integer.parseInt(value)) {
                textStyle.alignment = Integer.parseInt(value);
                updateStyle = true;
            }
        } else if (key == "text_width") {
            // A box size change affects only scale and layout, so no redraw is needed.
            if (textWidth != Integer.parseInt(value)) {
                textWidth = Integer.parseInt(value);
                updateScale();
                needsLayout = true;
            }
        } else if (key == "text_height") {
            if (textHeight != Integer.parseInt(value)) {
                textHeight = Integer.parseInt(value);
                updateScale();
                needsLayout = true;
            }
        }

        // The whole style is pushed once per call, and both the text and the layout are rebuilt on
        // the next render.
        if (updateStyle) {
            textRenderer.setStyle(textStyle);
            needsRebuild = true;
            needsLayout = true;
        }

    }


    /**
     * Stores a non-null typeface without setting needsRebuild, so it shows once another style
     * change triggers a redraw.
     */
    public void setTypeface(Typeface typeface) {
        if (typeface != null && typeface != textStyle.typeface) {
            textStyle.typeface = typeface;
        }
    }

}
