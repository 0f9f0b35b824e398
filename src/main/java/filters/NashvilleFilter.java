/*
 * Recolours the frame in slot 0 through a per-channel lookup image decoded from an app drawable,
 * and keeps the source alpha. Render retries the upload each frame, reusing the decoded bitmap,
 * until loadBitmap succeeds; it then recycles the bitmap and stops uploading.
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

public class NashvilleFilter extends Effect {
    ShaderProgram program = null;
    FloatPair quad = null;
    TextureRenderer lookupTexture = null;
    Bitmap lutBitmap = null;
    boolean lutPending = true;

    public NashvilleFilter() {
        this.index = 0;
        this.quad = new FloatPair(2.0f, 2.0f);
        // Each channel is replaced by the same channel read from hl_images[1] at x equal to its
        // own value, on a separate row per channel: red at y 0.16666, green at 0.5 and blue at
        // 0.83333. A red value of 0.25, for example, becomes the red component of the map at
        // (0.25, 0.16666).
        this.program = new ShaderProgram(
            "",
            "uniform sampler2D hltex1;\n" +
            "uniform sampler2D hltex2;\n" +
            "void main(){\n" +
            "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
            "vec4 textureColor = vec4(1.0, 1.0, 1.0, 1.0);\n" +
            "textureColor = texture2D(hl_images[0], uv);\n" +
            "float rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n" +
            "float gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n" +
            "float bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\n" +
            "gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n" +
            "}\n");
        this.lookupTexture = new TextureRenderer();
        this.lutPending = true;
    }

    @Override public void setFloatParam(String name, float value) {}
    @Override public void setStringParam(String name, String value) {}

    @Override protected void render(float time) {
        this.program.activate();
        // Upload the lookup bitmap once, then release it
        if ( this.lutPending ) {
            if ( this.lutBitmap == null )
                this.lutBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.nashville_map);
            // lutPending is cleared only on success, so a failed load is attempted again on the
            // next render.
            if ( this.lookupTexture.loadBitmap(this.lutBitmap, false) ) {
                this.lutPending = false;
                if ( !this.lutBitmap.isRecycled() ) {
                    this.lutBitmap.recycle();
                    this.lutBitmap = null;
                }
            }
        }
        this.program.setDuration(this.progress);
        this.program.setTime(time);
        // The slot numbers must match the shader: 1 for the map and 0 for the source frame.
        this.program.setFxFrame(1, this.lookupTexture);
        this.program.setFxFrame(0, this.slots[0]); // Start frame is always in slot 0
        this.quad.draw();
        this.program.deactivate();
    }


}
