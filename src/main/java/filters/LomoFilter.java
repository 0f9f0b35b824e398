/*
 * Remaps the input frame's colours in two lookups: first each channel goes through its own row of
 * a curve image, then through a vignette image keyed by distance from the frame centre. The
 * constructor builds the quad, the fragment program and two empty texture holders. Each render
 * lazily decodes and uploads whichever image is still pending, binds both beside the input frame
 * and draws. No parameters are taken.
 */
package filters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obsavel.tapslide.R;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class LomoFilter extends Effect {

    ShaderProgram program = null;
    FloatPair quad = null;
    TextureRenderer mapTexture = null;
    TextureRenderer vignetteTexture = null;

    Bitmap lomoBitmap = null;
    Bitmap vignetteBitmap = null;
    /**
     * Each flag stays true until its own image has uploaded; render keeps retrying while either
     * one is set.
     */
    boolean lomoPending = true;
    boolean vignettePending = true;

    public LomoFilter() {
        index = 0;
        quad = new FloatPair(2.0f, 2.0f);
        // The curve image is read in three bands: red at y 0.16666, green at 0.5 and blue at
        // 0.8333, the centres of three equal rows. tc maps uv from 0..1 to -1..1, so d is the
        // squared distance from the centre: 0 at uv (0.5, 0.5) and 2 at corner (1, 1). The
        // vignette lookup uses d as x and the already remapped channel as y.
        program = new ShaderProgram("",
                """
                        uniform sampler2D hltex1;
                        uniform sampler2D hltex2;
                        void main(){
                        vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);
                        vec4 textureColor = vec4(1, 1, 1, 1);
                        textureColor = texture2D(hl_images[0], uv);
                        textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;
                        textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;
                        textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;
                        vec2 tc = (2.0 * uv) - 1.0;
                        float d = dot(tc, tc);
                        vec2 lookup = vec2(d, textureColor.r);
                        textureColor.r = texture2D(hl_images[2], lookup).r;
                        lookup.y = textureColor.g;
                        textureColor.g = texture2D(hl_images[2], lookup).g;
                        lookup.y = textureColor.b;
                        textureColor.b = texture2D(hl_images[2], lookup).b;
                        gl_FragColor = textureColor;
                        }
                        """);
        mapTexture = new TextureRenderer();//initialize the map
        vignetteTexture = new TextureRenderer();//initialize the map
        lomoPending = true;
        vignettePending = true;

    }

    @Override
    protected void render(float progress) {
        program.activate();//activate the program to render the effect
        // Both images are handled in one block, but each upload clears only its own flag, so a
        // failed upload of one does not hold back the other.
        if (lomoPending || vignettePending) {
            if (lomoBitmap == null) {
                lomoBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.lomo_map);
            }
            // A failed upload keeps the decoded bitmap for the next frame's retry; a successful
            // one recycles it and drops the reference.
            if (mapTexture.loadBitmap(lomoBitmap, false)) {
                lomoPending = false;
                if (!lomoBitmap.isRecycled()) {
                    lomoBitmap.recycle();
                    lomoBitmap=null;
                }
            }

            if (vignetteBitmap == null) {
                vignetteBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.vignette_map);
            }
            if (vignetteTexture.loadBitmap(vignetteBitmap, false)) {
                vignettePending = false;
                if (!vignetteBitmap.isRecycled()) {
                    vignetteBitmap.recycle();
                    vignetteBitmap=null;
                }
            }
        }
        program.setDuration(this.progress);
        program.setTime(progress);//set the time
        // Unit numbers match hl_images indices in the shader: 2 is the vignette, 1 the curve map
        // and 0 the input frame.
        program.setFxFrame(2, vignetteTexture);
        program.setFxFrame(1, mapTexture);
        program.setFxFrame(0, slots[0]);
        quad.draw();
        program.deactivate();//unuse the program
    }

    /**
     * The filter has no tunable values, so both setters ignore what they are given.
     */
    @Override
    public void setFloatParam(String name, float value) {

    }

    @Override
    public void setStringParam(String name, String value) {

    }

}
