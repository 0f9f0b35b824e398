/*
 * Recolors the incoming frame using three bitmap textures decoded from app resources: a blackboard
 * image, an overlay map and a color map. The constructor builds the shader and three empty texture
 * renderers. Render decodes and uploads the bitmaps lazily on the first frames, binds them with
 * the previous effect's output to sampler slots 0 to 3, and draws one full-screen quad. The dirty
 * flags and bitmap fields carry upload state between frames, so an upload that fails is tried
 * again on the next render call.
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
 * Blackboard-style filter using lookup textures
 */
public class BlackboardFilter extends Effect {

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
    TextureRenderer blackboardTexture = null;
    TextureRenderer overlayMapTexture = null;
    TextureRenderer amaroMapTexture = null;

    /**
     * Each decoded bitmap is held only until its texture upload succeeds; after that it is
     * recycled and the field is set back to null.
     */
    Bitmap blackboardBitmap = null;
    Bitmap overlayMapBitmap = null;
    Bitmap amaroMapBitmap = null;
    /**
     * A flag stays true until loadBitmap returns true for its texture; while any flag is true,
     * render enters the upload block again.
     */
    boolean blackboardDirty = true;
    boolean overlayMapDirty = true;
    boolean amaroMapDirty = true;

    /**
     * Constructor. Initializes the effect.
     */
    public BlackboardFilter() {

        index = 0;

        // Use a FloatPair canvas
        quad = new FloatPair(2.0f, 2.0f);

        //
        // Create a customized ShaderProgram
        //

        // Custom fragment shader
        String fragmentHeader ="";

        // Sampler slots: 0 is the previous effect's output, 1 the blackboard image, 2 the overlay
        // map, 3 the color map; render binds textures to these same indices. Each channel first
        // reads the overlay map at (blackboard channel, source channel). It then reads the color
        // map along a fixed row per channel: red at 0.16666, green at 0.5, blue at 0.83333. Alpha
        // comes unchanged from the source.
        String fragmentMain =
                "uniform sampler2D hltex1;\n"+
                        "uniform sampler2D hltex2;\n"+
                "void main(){\n"
                        +"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                        +"vec4 textureColor = vec4(1, 1, 1, 1);\n"
                        +"textureColor = texture2D(hl_images[0], uv);\n"
                        +"vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n"
                        +"textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n"
                        +"textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n"
                        +"textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n"
                        +"textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n"
                        +"textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n"
                        +"textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n"
                        +"gl_FragColor = textureColor;\n}\n";
        program = new ShaderProgram(fragmentHeader, fragmentMain);

        // Create renderers
        blackboardTexture = new TextureRenderer();
        overlayMapTexture = new TextureRenderer();
        amaroMapTexture = new TextureRenderer();
        // Starting true makes the first render decode and upload all three bitmaps.
        blackboardDirty = true;
        overlayMapDirty = true;
        amaroMapDirty = true;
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
        if(blackboardDirty || overlayMapDirty || amaroMapDirty) {
            // The whole block reruns while any flag is set. A texture that already loaded is
            // decoded and uploaded again until the last one succeeds, and a bitmap whose upload
            // fails stays in its field for the next frame.
            if(blackboardBitmap == null)  blackboardBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.blackboard_1024);
            if(blackboardTexture.loadBitmap(blackboardBitmap, false)) {
                blackboardDirty = false;
                // Recycling after a successful upload frees the pixel memory. Nulling the field
                // makes a later pass decode a fresh bitmap rather than hand a recycled one to
                // loadBitmap.
                if (!blackboardBitmap.isRecycled()) {
                    blackboardBitmap.recycle();
                    blackboardBitmap = null;
                }
            }
            if(overlayMapBitmap == null)  overlayMapBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.overlay_map);
            if(overlayMapTexture.loadBitmap(overlayMapBitmap, false)) {
                overlayMapDirty = false;
                if (!overlayMapBitmap.isRecycled()) {
                    overlayMapBitmap.recycle();
                    overlayMapBitmap = null;
                }
            }
            if(amaroMapBitmap == null)  amaroMapBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.amaro_map);
            if(amaroMapTexture.loadBitmap(amaroMapBitmap, false)) {
                amaroMapDirty = false;
                if (!amaroMapBitmap.isRecycled()) {
                    amaroMapBitmap.recycle();
                    amaroMapBitmap = null;
                }
            }
        }

        // Set global effect parameters
        program.setDuration(progress);
        program.setTime(time);

        // Amaro color map
        program.setFxFrame(3, amaroMapTexture);

        // Overlay map
        program.setFxFrame(2, overlayMapTexture);

        // Blackboard texture
        program.setFxFrame(1, blackboardTexture);

        // Apply previous effect results
        program.setFxFrame(0,slots[0]);

        // Draw this full screen
        quad.draw();

        // Deactivate this filter
        program.deactivate();
    }

    /**
     * Takes no parameters; every name and value is ignored, as in setStringParam below.
     */
    @Override
    public void setFloatParam(String paramName, float paramValue) {

    }

    @Override
    public void setStringParam(String paramName, String paramValue) {

    }
}
