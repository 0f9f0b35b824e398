/*
 * Grades the input frame through three lookup images: a distance-based remap, a blend toward
 * luminance, a remap keyed by a metal image, a per-pixel multiply and per-channel curves. The
 * constructor builds the quad, the fragment program and three empty texture holders. Each render
 * lazily decodes and uploads whichever image is still pending, binds the three to units 1 to 3
 * beside the input frame on unit 0, and draws. The parameter setters ignore their input.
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

public class SutroFilter extends Effect {

    ShaderProgram program = null;
    FloatPair quad = null;
    /**
     * Unit 1: its lower half serves the distance remap, and its upper half gives a per-pixel metal
     * colour.
     */
    TextureRenderer metalMapTexture = null;
    /**
     * Unit 2: its upper half is a remap keyed by the metal colour, and its lower half is a
     * per-pixel multiplier.
     */
    TextureRenderer edgeBurnTexture = null;
    /**
     * Unit 3: three rows of per-channel curves read at y 0.16666, 0.5 and 0.83333.
     */
    TextureRenderer curvesTexture = null;

    Bitmap metalMapBitmap = null;
    Bitmap edgeBurnBitmap = null;
    Bitmap curvesBitmap = null;

    /**
     * Each flag stays true until its own image has uploaded; render keeps retrying while any one
     * is set.
     */
    boolean metalMapPending = true;
    boolean edgeBurnPending = true;
    boolean curvesPending = true;

    public SutroFilter() {
        index = 0;
        quad = new FloatPair(2.0f, 2.0f);
        // First, d, the squared distance from the centre (0 at the middle, 2 at a corner), is used
        // as x, and each channel times 0.498 as y, which keeps those lookups in the lower half of
        // unit 1. The colour is then mixed 32% toward luminance (weights 0.3, 0.59, 0.11) plus a
        // red offset, and clamped to 0..1. Each channel is remapped in unit 2's upper half, with x
        // from the metal colour and y from 0.5 to 1, multiplied by unit 2's lower half at this
        // pixel, and finally passed through unit 3's curves. Alpha is copied from the input.
        program = new ShaderProgram("",

                """
                        uniform sampler2D hltex1;
                        uniform sampler2D hltex2;
                        void main(){
                        vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);
                        vec4 textureColor = vec4(1, 1, 1, 1);
                        textureColor = texture2D(hl_images[0], uv);
                        vec3 texel = textureColor.rgb;
                        vec2 tc = (2.0 * uv) - 1.0;
                        float d = dot(tc, tc);
                        vec2 lookup = vec2(d, texel.r*0.498);
                        texel.r = texture2D(hl_images[1], lookup).r;
                        lookup.y = 0.498*texel.g;
                        texel.g = texture2D(hl_images[1], lookup).g;
                        lookup.y = 0.498*texel.b;
                        texel.b = texture2D(hl_images[1], lookup).b;
                        vec3 rgbPrime = vec3(0.1019, 0.0, 0.0);\s
                        float m = dot(vec3(0.3, 0.59, 0.11), texel.rgb) - 0.03058;
                        texel = mix(texel, rgbPrime + m, 0.32);
                        vec3 metal = texture2D(hl_images[1], vec2(uv.x, 0.50195+uv.y*0.498)).rgb;
                        texel = max(vec3(0.0,0.0,0.0),texel);
                        texel = min(vec3(1.0,1.0,1.0),texel);
                        texel.r = texture2D(hl_images[2], vec2(metal.r, 0.5+texel.r*0.5)).r;
                        texel.g = texture2D(hl_images[2], vec2(metal.g, 0.5+texel.g*0.5)).g;
                        texel.b = texture2D(hl_images[2], vec2(metal.b, 0.5+texel.b*0.5)).b;
                        texel = texel * texture2D(hl_images[2], vec2(uv.x, uv.y*0.4961)).rgb;
                        texel.r = texture2D(hl_images[3], vec2(texel.r, 0.16666)).r;
                        texel.g = texture2D(hl_images[3], vec2(texel.g, 0.5)).g;
                        texel.b = texture2D(hl_images[3], vec2(texel.b, 0.83333)).b;
                        gl_FragColor = vec4(texel, textureColor.a);
                        }
                        """);
        this.metalMapTexture = new TextureRenderer();//initialize the map
        this.edgeBurnTexture = new TextureRenderer();//initialize the map
        this.curvesTexture = new TextureRenderer();//initialize the map
        metalMapPending = true;
        edgeBurnPending = true;
        curvesPending = true;
    }

    @Override
    protected void render(float progress) {
        program.activate();//activate the program to render the effect
        // All three images share one pending check. Each upload clears only its own flag, and a
        // failed upload keeps its bitmap for the next frame's retry.
        if (metalMapPending || edgeBurnPending || curvesPending) {
            if (metalMapBitmap == null) {
                metalMapBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.vignette_map_sutro_metal);
            }
            // A successful upload recycles the bitmap and drops the reference, the same pattern
            // used for the other two images below.
            if (metalMapTexture.loadBitmap(metalMapBitmap, false)) {
                metalMapPending = false;
                if (!this.metalMapBitmap.isRecycled()) {
                    this.metalMapBitmap.recycle();
                    this.metalMapBitmap = null;
                }
            }
            if (edgeBurnBitmap == null) {
                this.edgeBurnBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.soft_light_sutro_edge_burn);
            }
            if (edgeBurnTexture.loadBitmap(edgeBurnBitmap, false)) {
                edgeBurnPending = false;
                if (!this.edgeBurnBitmap.isRecycled()) {
                    this.edgeBurnBitmap.recycle();
                    this.edgeBurnBitmap = null;
                }
            }
            if (curvesBitmap == null) {
                this.curvesBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.sutro_curves);
            }

            if (curvesTexture.loadBitmap(curvesBitmap, false)) {
                curvesPending = false;
                if (!this.curvesBitmap.isRecycled()) {
                    this.curvesBitmap.recycle();
                    this.curvesBitmap = null;
                }
            }
        }
        program.setDuration(this.progress);
        program.setTime(progress);//set the time
        // Unit numbers must match the hl_images indices in the shader: 3 is the curves, 2 the edge
        // image, 1 the metal map and 0 the input frame.
        program.setFxFrame(3, curvesTexture);
        this.program.setFxFrame(2, this.edgeBurnTexture);
        this.program.setFxFrame(1, this.metalMapTexture);
        this.program.setFxFrame(0, this.slots[0]);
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
