/*
 * Grades the current clip through a vignette image, an overlay map and a curve map, drawn on a
 * full-screen quad. The three images come from drawable resources and are decoded and uploaded on
 * the first render. The flags then stop the loading, and each bitmap is freed as soon as its own
 * upload succeeds. Every frame binds the clip and the three textures to the shader's image slots
 * and draws.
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

public class SierraFilter extends Effect{
    ShaderProgram program = null;
    FloatPair quad = null;

    TextureRenderer inputTexture = null;
    TextureRenderer secondTexture = null;
    TextureRenderer thirdTexture = null;


    Bitmap vignetteBitmap = null;
    Bitmap overlayBitmap = null;
    Bitmap mapBitmap = null;


    boolean needVignette = true;
    boolean needOverlay = true;
    boolean needMap = true;

    public SierraFilter(){
        super();
        index = 0;
        quad = new FloatPair(2.0f, 2.0f);

        // The vignette texel and the clip channel together address image 2: x comes from the
        // vignette and y from the clip. Each result is then passed through image 3 at a
        // per-channel row: 0.16666 for red, 0.5 for green and 0.83333 for blue. Alpha is the
        // clip's own.
        program = new ShaderProgram(""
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
                "}\n");
        inputTexture = new TextureRenderer();
        secondTexture = new TextureRenderer();
        thirdTexture = new TextureRenderer();
        needOverlay = needVignette = needMap = true;
    }

    @Override
    public void setFloatParam(String name, float value){

    }

    @Override
    public void setStringParam(String name, String value){

    }

    @Override
    protected void render(float time) {
        program.activate();

        // This block is entered until all three uploads succeed. A bitmap whose upload returns
        // false stays decoded in its field, so later frames only retry the upload.
        if(needVignette || needOverlay || needMap){
			/*加载图片*/
            if(vignetteBitmap == null){
                vignetteBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.sierra_vignette);
            }
			/*递送图片纹理*/
            if(inputTexture.loadBitmap(vignetteBitmap,false)) {
                needVignette = false;
			   /*整个Filter仅一次解码*/
                if(!vignetteBitmap.isRecycled()){
                    // After recycling, the field is nulled so that no recycled bitmap is handed to
                    // loadBitmap again.
                    vignetteBitmap.recycle();
                    vignetteBitmap=null;
                }
            }
			/*加载图片*/
            if(overlayBitmap == null) {
                overlayBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.overlay_map);
            }
			/*递送图片纹理*/
            if(secondTexture.loadBitmap(overlayBitmap,false)) {
                needOverlay = false;
			   /*整个Filter仅一次解码*/
                if(!overlayBitmap.isRecycled()){
                    overlayBitmap.recycle();
                    overlayBitmap=null;
                }
            }

            if(mapBitmap == null){
                mapBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.sierra_map);
            }

            if(thirdTexture.loadBitmap(mapBitmap,false)){
                needMap = false;
                if(!mapBitmap.isRecycled()){
                    mapBitmap.recycle();
                    mapBitmap=null;
                }
            }
        }

        // Progress goes in as the duration. This fragment shader uses neither duration nor time.
        program.setDuration(this.progress);
        program.setTime(time);

        // The slot numbers must agree with the shader's hl_images indices: 1 is the vignette, 2
        // the overlay map, 3 the curve map and 0 the current clip.
        program.setFxFrame(3, thirdTexture);
        program.setFxFrame(2, secondTexture);
        program.setFxFrame(1, inputTexture);
        program.setFxFrame(0, slots[0]);

        quad.draw();
        program.deactivate();
    }
}
