/*
 * Colour-grades the input frame with three bundled images: a background texture, a 2D blend table
 * and a colour curve map. render decodes, uploads and recycles the bitmaps lazily, and retries an
 * upload on later frames while it keeps failing. Each frame binds the input to slot 0 and the
 * three textures to slots 1 to 3, then draws a full-frame quad.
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

public class HudsonFilter extends Effect {
    ShaderProgram shader = null;
    FloatPair quad = null;
    TextureRenderer auxTextureA = null;
    TextureRenderer auxTextureB = null;
    TextureRenderer auxTextureC = null;
    Bitmap backgroundBitmap = null;
    Bitmap overlayBitmap = null;
    Bitmap mapBitmap = null;
    /**
     * Each flag stays true until its texture has been uploaded, and any true flag makes render
     * enter the load block.
     */
    boolean backgroundNeedsLoad = true;
    boolean overlayNeedsLoad = true;
    boolean mapNeedsLoad = true;

    public HudsonFilter() {
        index = 0;

        quad = new FloatPair(2.0f, 2.0f);

        // For each channel, image 2 is a 2D table: the background texel from image 1 chooses the
        // column and the source value chooses the row. For example, a source red of 0.2 over a
        // background red of 0.7 reads image 2 at (0.7, 0.2). Image 3 then maps red, green and blue
        // through rows 1/6, 1/2 and 5/6, the centres of three equal bands. Alpha stays as sampled
        // from the source.
        shader = new ShaderProgram(
                ""
        , "uniform sampler2D hltex1;\n" +
                "uniform sampler2D hltex2;\n" +
                "void main(){\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                "textureColor = texture2D(hl_images[0], uv);\n" +
                "vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n" +
                "textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n" +
                "textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n" +
                "textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n" +
                "textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n" +
                "textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n" +
                "textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n" +
                "gl_FragColor = textureColor;\n" +
                "}\n"

        );
        auxTextureA = new TextureRenderer();
        auxTextureB = new TextureRenderer();
        auxTextureC = new TextureRenderer();
        backgroundNeedsLoad = true;
        overlayNeedsLoad = true;
        mapNeedsLoad = true;

    }

    @Override
    protected void render(float time) {

        shader.activate();

        if (backgroundNeedsLoad || overlayNeedsLoad || mapNeedsLoad) {

            // A bitmap is decoded only when absent, so a failed upload keeps the bitmap for the
            // next frame's retry.
            if (backgroundBitmap == null) {
                backgroundBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.hudson_background);
            }
            // After a successful upload the bitmap is recycled and dropped, and the cleared flag
            // stops further loads of this texture.
            if (auxTextureA.loadBitmap(backgroundBitmap, false)) {
                backgroundNeedsLoad = false;
                if (!backgroundBitmap.isRecycled()) {
                    backgroundBitmap.recycle();
                    backgroundBitmap = null;
                }
            }

            if (overlayBitmap == null) {
                overlayBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.overlay_map);
            }
            if (auxTextureB.loadBitmap(overlayBitmap, false)) {
                overlayNeedsLoad = false;
                if (!overlayBitmap.isRecycled()) {
                    overlayBitmap.recycle();
                    overlayBitmap = null;
                }
            }

            if (mapBitmap == null) {
                mapBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.hudson_map);
            }
            if (auxTextureC.loadBitmap(mapBitmap, false)) {
                mapNeedsLoad = false;
                if (!mapBitmap.isRecycled()) {
                    mapBitmap.recycle();
                    mapBitmap = null;
                }
            }

        }

        shader.setDuration(progress);
        shader.setTime(time);

        // The slot numbers match the shader's hl_images indices: 1 is the background, 2 the blend
        // table and 3 the curve map.
        shader.setFxFrame(3, auxTextureC);
        shader.setFxFrame(2, auxTextureB);
        shader.setFxFrame(1, auxTextureA);
        shader.setFxFrame(0, slots[0]);


        quad.draw();

        shader.deactivate();

    }

    @Override
    public void setFloatParam(String name, float value) {

    }

    @Override
    public void setStringParam(String name, String value) {

    }
}
