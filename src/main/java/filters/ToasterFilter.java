/*
 * Recolors the incoming frame through three lookup textures decoded from app resources: a
 * soft-light map, a color-shift curve map and a warm overlay map. The constructor builds the
 * shader and three empty texture renderers. Render uploads the bitmaps lazily and retries each
 * frame until every upload succeeds. It then binds them with the previous effect's output to
 * sampler slots 0 to 3 and draws one full-screen quad. The dirty flags and bitmap fields carry the
 * upload state between frames.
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

/**
 * Toaster-style filter using lookup textures
 */
public class ToasterFilter extends Effect {

    /**
     * Shader Program
     */
    ShaderProgram program = null;

    /**
     * Canvas quad
     */
    FloatPair quad = null;

    /**
     * Texture stuff
     */
    TextureRenderer softLightTexture = null;
    TextureRenderer colorShiftTexture = null;
    TextureRenderer overlayTexture = null;

    /**
     * Each decoded bitmap is held only until the matching texture upload succeeds; then it is
     * recycled and the field set to null.
     */
    Bitmap softLightBitmap = null;
    Bitmap colorShiftBitmap = null;
    Bitmap overlayBitmap = null;
    /**
     * Each flag stays true until loadBitmap for its texture returns true; while any is true,
     * render enters the upload block.
     */
    boolean softLightDirty = true;
    boolean colorShiftDirty = true;
    boolean overlayDirty = true;

    /**
     * Constructor. Initializes the effect.
     */
    public ToasterFilter() {

        index = 0;

        // Use a FloatPair canvas
        quad = new FloatPair(2.0f, 2.0f);

        //
        // Create a customized ShaderProgram
        //

        // Custom fragment shader
        String fragmentHeader = "";
        // Slots: 0 is the source, 1 the soft-light map, 2 the color-shift map, 3 the overlay map;
        // render binds the same indices. The shader samples the soft-light map at (uv.x,
        // 0.4961·uv.y). It then reads that map again per channel at x = the sample's channel and y
        // = 0.5 + 0.5·source channel, so source values 0..1 read rows 0.5..1. Channels then pass
        // through the color-shift map at row 0.25. Next comes the overlay map, with x = squared
        // distance from the centre in −1..1 space (0 at the centre, 2 at a corner) and y = the
        // channel. Last is the color-shift map at row 0.75. Alpha comes from the source.
        String fragmentMain =
                        "uniform sampler2D hltex1;\n"+
                        "uniform sampler2D hltex2;\n"+
                                "void main(){\n"
                                +"vec2 blue;\n"
                                +"vec2 green;\n"
                                +"vec2 red;\n"
                                +"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                                +"vec4 textureColor = vec4(1, 1, 1, 1);\n"
                                +"textureColor = texture2D(hl_images[0], uv);\n"
                                +"vec3 texel = textureColor.rgb;\n"
                                +"lowp vec4 tmpvar_2;\n"
                                +"tmpvar_2 = texture2D (hl_images[1], vec2(uv.x, 0.4961*uv.y));\n"
                                +"lowp vec2 tmpvar_3;\n"
                                +"tmpvar_3.x = tmpvar_2.r;\n"
                                +"tmpvar_3.y = 0.5 + 0.5*textureColor.r;\n"
                                +"texel.r = texture2D (hl_images[1], tmpvar_3).r;\n"
                                +"lowp vec2 tmpvar_4;\n"
                                +"tmpvar_4.x = tmpvar_2.g;\n"
                                +"tmpvar_4.y = 0.5 + 0.5*textureColor.g;\n"
                                +"texel.g = texture2D (hl_images[1], tmpvar_4).g;\n"
                                +"lowp vec2 tmpvar_5;\n"
                                +"tmpvar_5.x = tmpvar_2.b;\n"
                                +"tmpvar_5.y = 0.5 + 0.5*textureColor.b;\n"
                                +"texel.b = texture2D (hl_images[1], tmpvar_5).b;\n"
                                +"red.x = texel.r;\n"
                                +"red.y = 0.25;\n"
                                +"green.x = texel.g;\n"
                                +"green.y = 0.25;\n"
                                +"blue.x = texel.b;\n"
                                +"blue.y = 0.25;\n"
                                +"texel.r = texture2D (hl_images[2], red).r;\n"
                                +"texel.g = texture2D (hl_images[2], green).g;\n"
                                +"texel.b = texture2D (hl_images[2], blue).b;\n"
                                +"mediump vec2 tmpvar_6;\n"
                                +"tmpvar_6 = ((2.0 * uv) - 1.0);\n"
                                +"mediump vec2 lookup;\n"
                                +"lookup.x = dot (tmpvar_6, tmpvar_6);\n"
                                +"lookup.y = texel.r;\n"
                                +"texel.r = texture2D(hl_images[3], lookup).r;\n"
                                +"lookup.y = texel.g;\n"
                                +"texel.g = texture2D(hl_images[3], lookup).g;\n"
                                +"lookup.y = texel.b;\n"
                                +"texel.b = texture2D(hl_images[3], lookup).b;\n"
                                +"red.x = texel.r;\n"
                                +"red.y = 0.75;\n"
                                +"green.x = texel.g;\n"
                                +"green.y = 0.75;\n"
                                +"blue.x = texel.b;\n"
                                +"blue.y = 0.75;\n"
                                +"texel.r = texture2D (hl_images[2], red).r;\n"
                                +"texel.g = texture2D (hl_images[2], green).g;\n"
                                +"texel.b = texture2D (hl_images[2], blue).b;\n"
                                +"gl_FragColor = vec4(texel, textureColor.a);\n}\n" ;
        // Initialize ShaderProgram
        program = new ShaderProgram(fragmentHeader, fragmentMain);

        // Create renderers
        softLightTexture = new TextureRenderer();
        colorShiftTexture = new TextureRenderer();
        overlayTexture = new TextureRenderer();
        // Starting true makes the first render decode and upload all three bitmaps.
        softLightDirty = true;
        colorShiftDirty = true;
        overlayDirty = true;
    }

    /**
     * Render method. Applies the effect to the current frame.
     *
     * @param time timeline time of the current frame
     */
    @Override
    protected void render(float time) {

        // Activate this filter
        program.activate();

        // Set textures
        if(softLightDirty || colorShiftDirty || overlayDirty) {
            // The whole block reruns while any flag is set. A texture that already loaded is
            // decoded and uploaded again until the last one succeeds, and a bitmap whose upload
            // fails stays in its field for the next frame.
            if(softLightBitmap == null)  softLightBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.toaster_metal_toaster_soft_light);
            if(softLightTexture.loadBitmap(softLightBitmap, false)) {
                softLightDirty = false;
                // Recycling after a successful upload frees the pixel memory. Nulling the field
                // makes a later pass decode a fresh bitmap rather than pass a recycled one to
                // loadBitmap.
                if (!softLightBitmap.isRecycled()) {
                    softLightBitmap.recycle();
                    softLightBitmap = null;
                }
            }
            if(colorShiftBitmap == null)  colorShiftBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.toaster_curves_toaster_color_shift);
            if(colorShiftTexture.loadBitmap(colorShiftBitmap, false)) {
                colorShiftDirty = false;
                if (!colorShiftBitmap.isRecycled()) {
                    colorShiftBitmap.recycle();
                    colorShiftBitmap = null;
                }
            }
            if(overlayBitmap == null)  overlayBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.toaster_overlay_map_warm);
            if(overlayTexture.loadBitmap(overlayBitmap, false)) {
                overlayDirty = false;
                if (!overlayBitmap.isRecycled()) {
                    overlayBitmap.recycle();
                    overlayBitmap = null;
                }
            }
        }

        // Set global effect parameters
        program.setDuration(progress);
        program.setTime(time);

        // Overlay map
        program.setFxFrame(3, overlayTexture);

        // Color shift curves
        program.setFxFrame(2, colorShiftTexture);

        // Soft light map
        program.setFxFrame(1, softLightTexture);

        // Apply previous effect results
        program.setFxFrame(0,slots[0]);

        // Draw this full screen
        quad.draw();

        // Deactivate this filter
        program.deactivate();
    }

    /**
     * Takes no parameters; every name and value is ignored.
     */
    @Override
    public void setFloatParam(String paramName, float paramValue) {

    }

    /**
     * String settings are ignored as well; the filter has nothing to adjust.
     */
    @Override
    public void setStringParam(String paramName, String paramValue) {

    }
}
