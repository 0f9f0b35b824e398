/*
 * Grades the current clip through two lookup maps and a blackboard image, and draws the result on
 * a full-screen quad. The constructor builds the fragment shader and three texture holders. The
 * first render call decodes three drawable resources and uploads each one into its holder. Each
 * bitmap is freed once its upload succeeds, and the flags then stop later frames from loading
 * again. Every frame binds the clip and the three images to the shader's image slots and draws.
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

public class BlackboardRiseFilter extends Effect{

    ShaderProgram program = null;
    FloatPair quad = null;

    TextureRenderer inputTexture = null;
    TextureRenderer secondTexture = null;
    TextureRenderer thirdTexture = null;

    Bitmap blackboardBitmap = null;
    Bitmap overlayBitmap = null;
    Bitmap riseBitmap = null;


    boolean needBlackboard = true;
    boolean needOverlay = true;
    boolean needRise = true;

    public BlackboardRiseFilter(){
        super();
        index = 0;
        quad = new FloatPair(2.0f, 2.0f);

        // For each pixel, the blackboard texel and the clip channel form a 2D coordinate into
        // image 2: x comes from the blackboard and y from the clip. Each channel is then remapped
        // through image 3, read at a fixed row of its own: 0.16666 for red, 0.5 for green and
        // 0.83333 for blue. Alpha comes straight from the clip.
        program = new ShaderProgram(""
                ,"uniform sampler2D hltex1;\n" +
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
        needOverlay = needBlackboard = needRise = true;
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

        // This stays true until all three uploads have succeeded. A bitmap whose upload fails
        // stays in its field, so the next frame retries the upload without decoding again.
        if(needBlackboard || needOverlay || needRise){
            if(blackboardBitmap == null){
                blackboardBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.blackboard_1024);
            }
            if(inputTexture.loadBitmap(blackboardBitmap,false)) {
                needBlackboard = false;
                // Recycling frees the pixel memory. Clearing the field lets the null check above
                // decode afresh if this point is reached again.
                if(!blackboardBitmap.isRecycled()){
                    blackboardBitmap.recycle();
                    blackboardBitmap=null;
                }
            }
            if(overlayBitmap == null){
                overlayBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.overlay_map);
            }

            if(secondTexture.loadBitmap(overlayBitmap,false)) {
                needOverlay = false;
                if(!overlayBitmap.isRecycled()){
                    overlayBitmap.recycle();
                    overlayBitmap=null;
                }
            }

            if(riseBitmap == null){
                riseBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.rise_map);
            }

            if(thirdTexture.loadBitmap(riseBitmap,false)){
                needRise = false;
                if(!riseBitmap.isRecycled()){
                    riseBitmap.recycle();
                    riseBitmap=null;
                }
            }

        }

        // Progress is sent as the shader's duration, but this fragment shader reads neither
        // duration nor time.
        program.setDuration(this.progress);
        program.setTime(time);

        // These indices must match the hl_images slots the shader samples: 0 is the clip, 1 the
        // blackboard, 2 the overlay map and 3 the rise map.
        program.setFxFrame(3, thirdTexture);
        program.setFxFrame(2, secondTexture);
        program.setFxFrame(1, inputTexture);
        program.setFxFrame(0, slots[0]);


        quad.draw();
        program.deactivate();
    }
}
