/*
 * Recolours the input frame by passing its red, green and blue values through a one-row lookup
 * image. The constructor builds a full-screen quad and the fragment program. Each render lazily
 * decodes and uploads the lookup image, binds it beside the input frame and draws. Both parameter
 * setters ignore their input.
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

public class KelvinFilter extends Effect {

    ShaderProgram program = null;
    FloatPair quad = null;
    /**
     * Fed to texture unit 1 as the lookup image once render has uploaded it.
     */
    TextureRenderer kelvinTexture = null;
    Bitmap kelvinBitmap = null;
    /**
     * Stays true until an upload succeeds; while it is set, each render retries the decode and
     * upload.
     */
    boolean kelvinPending = true;

    public KelvinFilter() {

        index = 0;
        quad = new FloatPair(2.0f, 2.0f);
        // Only a fragment program is given. Each channel is read from the lookup image at row y
        // 0.5, with x set to that channel's value. For example, red 0.25 samples (0.25, 0.5) and
        // keeps only that texel's red. Alpha passes through unchanged.
        program = new ShaderProgram("",
                """
                        uniform sampler2D hltex1;
                        uniform sampler2D hltex2;
                        void main(){
                        vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);
                        vec4 textureColor = vec4(1, 1, 1, 1);
                        textureColor = texture2D(hl_images[0], uv);
                        vec2 lookup;
                        lookup.y = 0.5;
                        lookup.x = textureColor.r;
                        float rValue = texture2D(hl_images[1], lookup).r;
                        lookup.x = textureColor.g;
                        float gValue = texture2D(hl_images[1], lookup).g;
                        lookup.x = textureColor.b;
                        float bValue = texture2D(hl_images[1], lookup).b;
                        gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);
                        }
                        """);
        this.kelvinTexture = new TextureRenderer();//initialize the map
        kelvinPending = true;
    }

    @Override
    protected void render(float progress) {
        program.activate();//activate the program to render the effect
        {
            if (kelvinPending) {
                if (kelvinBitmap == null) {
                    this.kelvinBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.kelvin_map);
                }
                // The flag is cleared and the bitmap recycled only after a successful upload. A
                // failed upload keeps the decoded bitmap so the next frame retries without
                // decoding again.
                if (kelvinTexture.loadBitmap(kelvinBitmap, false)) {
                    kelvinPending = false;
                    if (!this.kelvinBitmap.isRecycled()) {
                        this.kelvinBitmap.recycle();
                        this.kelvinBitmap = null;
                    }
                }

            }
        }
        program.setDuration(this.progress);
        program.setTime(progress);//set the time
        // Unit 1 must be the lookup image and unit 0 the input frame, to match hl_images[1] and
        // hl_images[0] in the shader.
        this.program.setFxFrame(1, this.kelvinTexture);
        this.program.setFxFrame(0, this.slots[0]);
        quad.draw();
        program.deactivate();//unuse the program
    }

    @Override
    public void setFloatParam(String name, float value) {

    }

    @Override
    public void setStringParam(String name, String value) {

    }

}
