/*
 * Colour-grades the input frame through lookup tables held in three bundled images: an edge/blend
 * texture, a gradient map and a metal texture. The constructor builds the shader and three texture
 * holders. Early render calls decode each image, upload it and recycle the bitmap, and later
 * frames retry while any upload has not yet succeeded. Each frame then binds the input and the
 * three textures to sampler slots 0 to 3 and draws a full-frame quad.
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

public class HefeFilter extends Effect {
    ShaderProgram shader = null;
    FloatPair quad = null;
    TextureRenderer auxTextureA = null;
    TextureRenderer auxTextureB = null;
    TextureRenderer auxTextureC = null;
    Bitmap edgeBitmap = null;
    Bitmap gradientBitmap = null;
    Bitmap metalBitmap = null;
    /**
     * Each flag is cleared once its texture has been uploaded. While any of the three is set,
     * render runs the load block.
     */
    boolean edgeNeedsLoad = true;
    boolean gradientNeedsLoad = true;
    boolean metalNeedsLoad = true;

    public HefeFilter() {
        index = 0;

        quad = new FloatPair(2.0f, 2.0f);

        // The upper part of image 1, with y scaled by 0.4961, multiplies the frame first. Rows
        // 1/12, 3/12 and 5/12 of image 2 then remap red, green and blue. Luma weights (0.30, 0.59,
        // 0.11) pick a colour from row 0.75 of image 2. The lower half of image 1, at y = 0.5 +
        // 0.5×value, then serves twice as a 2D table: first it combines that colour with the
        // graded texel, then it combines image 3 with the result. Alpha comes from the source
        // pixel.
        shader = new ShaderProgram(
                ""
        , "uniform sampler2D hltex1;\n" +
                "uniform sampler2D hltex2;\n" +
                "void main(){\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                "textureColor = texture2D(hl_images[0], uv);\n" +
                "vec3 texel = textureColor.rgb;\n" +
                "vec3 edge = texture2D(hl_images[1], vec2(uv.x,0.4961*uv.y)).rgb;\n" +
                "texel = texel * edge;\n" +
                "texel.r = texture2D(hl_images[2], vec2(texel.r, 0.08333)).r;\n" +
                "texel.g = texture2D(hl_images[2], vec2(texel.g, 0.25)).g;\n" +
                "texel.b = texture2D(hl_images[2], vec2(texel.b, 0.41666)).b;\n" +
                "vec3 luma = vec3(0.30, 0.59, 0.11);\n" +
                "vec3 gradSample = texture2D(hl_images[2], vec2(dot(luma, texel), 0.75)).rgb;\n" +
                "vec3 final = vec3(1.0,1.0,1.0);\n" +
                "final.r = texture2D(hl_images[1], vec2(gradSample.r, 0.5+0.5*texel.r)).r;\n" +
                "final.g = texture2D(hl_images[1], vec2(gradSample.g, 0.5+0.5*texel.g)).g;\n" +
                "final.b = texture2D(hl_images[1], vec2(gradSample.b, 0.5+0.5*texel.b)).b;\n" +
                "vec3 metal = texture2D(hl_images[3], uv).rgb;\n" +
                "vec3 metaled = vec3(1.0,1.0,1.0);\n" +
                "metaled.r = texture2D(hl_images[1], vec2(metal.r, 0.5+0.5*final.r)).r;\n" +
                "metaled.g = texture2D(hl_images[1], vec2(metal.g, 0.5+0.5*final.g)).g;\n" +
                "metaled.b = texture2D(hl_images[1], vec2(metal.b, 0.5+0.5*final.b)).b;\n" +
                "gl_FragColor = vec4(metaled, textureColor.a);\n" +
                "}\n"

        );
        auxTextureA = new TextureRenderer();
        auxTextureB = new TextureRenderer();
        auxTextureC = new TextureRenderer();
        edgeNeedsLoad = true;
        gradientNeedsLoad = true;
        metalNeedsLoad = true;

    }

    @Override
    protected void render(float time) {

        shader.activate();

        if (edgeNeedsLoad || gradientNeedsLoad || metalNeedsLoad) {

            // A bitmap is decoded only when it is absent, so a failed upload is retried next frame
            // with the bitmap kept from before.
            if (edgeBitmap == null) {
                edgeBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.edge_burn_hefe_soft_light);
            }
            // Only after a successful upload is the bitmap recycled to free its pixel memory and
            // the reference dropped.
            if (auxTextureA.loadBitmap(edgeBitmap, false)) {
                edgeNeedsLoad = false;
                if (!edgeBitmap.isRecycled()) {
                    edgeBitmap.recycle();
                    edgeBitmap = null;
                }
            }

            if (gradientBitmap == null) {
                gradientBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.hefe_map_hefe_gradient_map);
            }
            if (auxTextureB.loadBitmap(gradientBitmap, false)) {
                gradientNeedsLoad = false;
                if (!gradientBitmap.isRecycled()) {
                    gradientBitmap.recycle();
                    gradientBitmap = null;
                }
            }

            if (metalBitmap == null) {
                metalBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.hefe_metal);
            }
            if (auxTextureC.loadBitmap(metalBitmap, false)) {
                metalNeedsLoad = false;
                if (!metalBitmap.isRecycled()) {
                    metalBitmap.recycle();
                    metalBitmap = null;
                }
            }

        }

        shader.setDuration(progress);
        shader.setTime(time);

        // The slot numbers match the shader's hl_images indices: 0 is the input, 1 the edge
        // texture, 2 the gradient map and 3 the metal texture.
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
