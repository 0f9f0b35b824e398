/*
 * Grades the frame in slot 0 in two lookup passes. The first is a per-channel curve map in
 * hl_images[1]; the second is a map in hl_images[2] indexed by centre distance and channel value.
 * Both maps are decoded from app drawables and uploaded in render. While either upload is still
 * pending, both decode-and-upload steps run again on each frame, and each bitmap is recycled after
 * a successful load.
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

public class WaldenFilter extends Effect {
    ShaderProgram program = null;
    FloatPair quad = null;
    TextureRenderer lookupTexture = null;
    TextureRenderer lookupTexture2 = null;
    Bitmap mapBitmap1 = null, mapBitmap2 = null;
    /**
     * Each flag stays true until its own loadBitmap call returns true.
     */
    boolean pending1 = true, pending2 = true;

    public WaldenFilter() {
        this.index = 0;
        this.quad = new FloatPair(2.0f, 2.0f);
        // The first pass reads each channel from hl_images[1] at its own value, on rows 0.16666,
        // 0.5 and 0.8333. The second pass uses d = dot(tc, tc) with tc = 2*uv - 1, which is 0 at
        // the centre, 1 at the edge midpoints and 2 at the corners. Each channel is then read from
        // hl_images[2] at (d, value), so x follows distance and y follows colour.
        this.program = new ShaderProgram(
                "",
            "uniform sampler2D hltex1;\n" +
            "uniform sampler2D hltex2;\n" +
            "void main(){\n" +
            "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
            "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
            "textureColor = texture2D(hl_images[0], uv);\n" +
            "textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n" +
            "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n" +
            "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n" +
            "vec2 tc = (2.0 * uv) - 1.0;\n" +
            "float d = dot(tc, tc);\n" +
            "vec2 lookup = vec2(d, textureColor.r);\n" +
            "textureColor.r = texture2D(hl_images[2], lookup).r;\n" +
            "lookup.y = textureColor.g;\n" +
            "textureColor.g = texture2D(hl_images[2], lookup).g;\n" +
            "lookup.y = textureColor.b;\n" +
            "textureColor.b = texture2D(hl_images[2], lookup).b;\n" +
            "gl_FragColor = textureColor;\n" +
            "}\n");
        this.lookupTexture = new TextureRenderer();
        this.lookupTexture2 = new TextureRenderer();
        this.pending1 = this.pending2 = true;
    }

    @Override public void setFloatParam(String name, float value) {}
    @Override public void setStringParam(String name, String value) {}

    @Override protected void render(float time) {
        this.program.activate();
        // Upload both map bitmaps, releasing each once it is loaded
        if (this.pending1 || this.pending2) {
            if ( this.mapBitmap1 == null )
                this.mapBitmap1 = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.walden_map);
            // The pending flag is cleared only on success; otherwise the decoded bitmap is kept
            // for the next attempt.
            if ( this.lookupTexture.loadBitmap(this.mapBitmap1, false) ) {
                this.pending1 = false;
                if ( !this.mapBitmap1.isRecycled() ) {
                    this.mapBitmap1.recycle();
                    this.mapBitmap1 = null;
                }
            }
            if ( this.mapBitmap2 == null )
                this.mapBitmap2 = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.vignette_map);
            if ( this.lookupTexture2.loadBitmap(this.mapBitmap2, false) ) {
                this.pending2 = false;
                if ( !this.mapBitmap2.isRecycled() ) {
                    this.mapBitmap2.recycle();
                    this.mapBitmap2 = null;
                }
            }
        }
        this.program.setDuration(this.progress);
        this.program.setTime(time);
        // The slot numbers must match the shader: 2 for the distance map, 1 for the curve map and
        // 0 for the source frame.
        this.program.setFxFrame(2, this.lookupTexture2);
        this.program.setFxFrame(1, this.lookupTexture);
        this.program.setFxFrame(0, this.slots[0]); // Start frame is always in slot 0
        this.quad.draw();
        this.program.deactivate();
    }


}
