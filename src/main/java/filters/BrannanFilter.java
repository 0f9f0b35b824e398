/*
 * Applies a colour grade to the frame in slot 0 using a lookup image that is decoded from an app
 * drawable and uploaded into a second texture. Render decodes and uploads the lookup image,
 * retrying each frame until loadBitmap reports success. After that the bitmap is recycled and
 * lutPending stays false. The fragment shader passes each colour through several rows of the
 * lookup image, a fixed 3x3 matrix and a centre-distance blend, and keeps the source alpha.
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

public class BrannanFilter extends Effect {
    ShaderProgram program = null;
    FloatPair quad = null;
    TextureRenderer lookupTexture = null;
    Bitmap lutBitmap = null;
    /**
     * Stays true until the lookup bitmap has been uploaded; render clears it only when loadBitmap
     * returns true.
     */
    boolean lutPending = true;

    public BrannanFilter() {
        this.index = 0;
        this.quad = new FloatPair(2.0f, 2.0f);
        // Each stage reads hl_images[1] at x equal to the channel value and at a fixed y per
        // stage: 0.1, 0.3, 0.5, 0.7 and 0.9. d = dot(tc, tc) with tc = 2*uv - 1, so d is 0 at the
        // centre and 1 at the edge midpoints. The centre therefore takes the row-0.3 lookup fully,
        // and from d = 1 outward the matrix result is kept unchanged. The fourth stage averages
        // 50/50 with a lookup indexed by the colour's dot product with luma.
        this.program = new ShaderProgram(
            "",
            "uniform sampler2D hltex1;\n" +
            "uniform sampler2D hltex2;\n" +
            "mat3 saturateMatrix = mat3(\n" +
            "1.105150,\n" +
            "-0.044850,\n" +
            "-0.046000,\n" +
            "-0.088050,\n" +
            "1.061950,\n" +
            "-0.089200,\n" +
            "-0.017100,\n" +
            "-0.017100,\n" +
            "1.132900);\n" +
            " \n" +
            "vec3 luma = vec3(0.3, 0.59, 0.11);\n" +
            "\n" +
            "void main(){\n" +
            "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
            "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
            "textureColor = texture2D(hl_images[0], uv);\n" +
            "vec3 texel = textureColor.rgb;\n" +
            "vec2 lookup;\n" +
            "lookup.y = 0.1;\n" +
            "lookup.x = texel.r;\n" +
            "texel.r = texture2D(hl_images[1], lookup).r;\n" +
            "lookup.x = texel.g;\n" +
            "texel.g = texture2D(hl_images[1], lookup).g;\n" +
            "lookup.x = texel.b;\n" +
            "texel.b = texture2D(hl_images[1], lookup).b;\n" +
            "texel = saturateMatrix * texel;\n" +
             "\n" +
            "vec2 tc = (2.0 * uv) - 1.0;\n" +
            "float d = dot(tc, tc);\n" +
            "vec3 sampled= vec3(1.0, 1.0, 1.0);\n" +
            "lookup.y = 0.3;\n" +
            "lookup.x = texel.r;\n" +
            "sampled.r = texture2D(hl_images[1], lookup).r;\n" +
            "lookup.x = texel.g;\n" +
            "sampled.g = texture2D(hl_images[1], lookup).g;\n" +
            "lookup.x = texel.b;\n" +
            "sampled.b = texture2D(hl_images[1], lookup).b;\n" +
            "float value = smoothstep(0.0, 1.0, d);\n" +
            "texel = mix(sampled, texel, value);\n" +
            "\n" +
            "lookup.x = texel.r;\n" +
            "lookup.y = 0.5;\n" +
            "texel.r = texture2D(hl_images[1], lookup).r;\n" +
            "lookup.x = texel.g;\n" +
            "texel.g = texture2D(hl_images[1], lookup).g;\n" +
            "lookup.x = texel.b;\n" +
            "texel.b = texture2D(hl_images[1], lookup).b;\n" +
            "\n" +
            "lookup.x = dot(texel, luma);\n" +
            "lookup.y = 0.7;\n" +
            "texel.r = mix(texture2D(hl_images[1], lookup).r, texel.r, 0.5);\n" +
            "texel.g = mix(texture2D(hl_images[1], lookup).g, texel.g, 0.5);\n" +
            "texel.b = mix(texture2D(hl_images[1], lookup).b, texel.b, 0.5);\n" +
            "\n" +
            "lookup.x = texel.r;\n" +
            "lookup.y = 0.9;\n" +
            "texel.r = texture2D(hl_images[1], lookup).r;\n" +
            "lookup.x = texel.g;\n" +
            "texel.g = texture2D(hl_images[1], lookup).g;\n" +
            "lookup.x = texel.b;\n" +
            "texel.b = texture2D(hl_images[1], lookup).b;\n" +
            "gl_FragColor = vec4(texel, textureColor.a);\n" +
            "}\n");
        this.lookupTexture = new TextureRenderer();
        this.lutPending = true;
    }

    /**
     * Both setters are empty, so this grade takes no runtime parameters.
     */
    @Override public void setFloatParam(String name, float value) {}
    @Override public void setStringParam(String name, String value) {}

    @Override protected void render(float time) {
        this.program.activate();
        // Upload the lookup bitmap once, then release it
        if ( this.lutPending ) {
            // Decoding only when the field is null lets a failed upload reuse the already decoded
            // bitmap on the next frame instead of decoding again.
            if ( this.lutBitmap == null )
                this.lutBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.brannan_process_brannan_blowout_contrast_luma_screen);
            if ( this.lookupTexture.loadBitmap(this.lutBitmap, false) ) {
                this.lutPending = false;
                // Recycling frees the bitmap's pixel memory once the texture holds the data, and
                // nulling the field keeps later frames from touching the recycled object.
                if ( !this.lutBitmap.isRecycled() ) {
                    this.lutBitmap.recycle();
                    this.lutBitmap = null;
                }
            }
        }
        this.program.setDuration(this.progress);
        this.program.setTime(time);
        // The lookup texture is bound on every frame whether or not its upload has succeeded yet.
        // Index 1 must match hl_images[1] in the shader.
        this.program.setFxFrame(1, this.lookupTexture);
        this.program.setFxFrame(0, this.slots[0]); // Start frame is always in slot 0
        this.quad.draw();
        this.program.deactivate();
    }


}
