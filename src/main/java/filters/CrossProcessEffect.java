/*
 * Recolours one frame in two lookup stages. Each channel is first remapped through a vignette map,
 * indexed by the pixel's squared distance from the centre and by the channel value. It is then
 * remapped through a curve image sampled in three horizontal bands. Both lookup images come from
 * drawables and are decoded and uploaded during render, each with its own pending flag. They are
 * bound with the frame on units 0 to 2 before the quad is drawn.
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

public class CrossProcessEffect extends Effect {
	ShaderProgram shaderProgram = null;
	FloatPair quad = null;
	TextureRenderer curveTexture = null;
	TextureRenderer vignetteTexture = null;
	Bitmap curveBitmap = null;
	Bitmap vignetteBitmap = null;
	/**
	 * Each flag clears only when its own texture upload succeeds.
	 */
	boolean loadCurvePending = true;
	boolean loadVignettePending = true;
	
	public CrossProcessEffect() {
		index = 0;
		quad = new FloatPair((float) 2.0, (float) 2.0);
        
        // tc maps uv from 0..1 to -1..1, so d = dot(tc, tc) is 0 at the centre and 2 at a corner.
        // The vignette lookup's x therefore varies with distance and its y with the channel value.
        // The curve image is read at y 0.16666, 0.5 and 0.83333, the middles of three equal bands
        // for red, green and blue.
        String fragmentShader = "uniform sampler2D hltex1;\n"  
                +"uniform sampler2D hltex2;\n"
                +"void main(){\n"
                +"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                +"vec4 textureColor = vec4(1, 1, 1, 1);\n"
                +"textureColor = texture2D(hl_images[0], uv);\n"
                
                +"vec2 tc = (2.0 * uv) - 1.0;\n"  
                +"float d = dot(tc, tc);\n"  
                +"vec2 lookup = vec2(d, textureColor.r);\n"  
                
                +"textureColor.r = texture2D(hl_images[2], lookup).r;\n"  
                +"lookup.y = textureColor.g;\n"  
                +"textureColor.g = texture2D(hl_images[2], lookup).g;\n"  
                +"lookup.y = textureColor.b;\n"  
                +"textureColor.b = texture2D(hl_images[2], lookup).b;\n"  
                
                +"vec2 red = vec2(textureColor.r, 0.16666);\n"  
                +"vec2 green = vec2(textureColor.g, 0.5);\n"  
                +"vec2 blue = vec2(textureColor.b, .83333);\n"  
                +"textureColor.r = texture2D(hl_images[1], red).r;\n"  
                +"textureColor.g = texture2D(hl_images[1], green).g;\n"  
                +"textureColor.b = texture2D(hl_images[1], blue).b;\n"  
                +"gl_FragColor = textureColor;\n"  
                +"}\n";
        
        shaderProgram = new ShaderProgram("", fragmentShader);
        
        curveTexture = new TextureRenderer();
		vignetteTexture = new TextureRenderer();
		loadCurvePending = true;
		loadVignettePending = true;
	}

	@Override
	protected void render(float time) {
		shaderProgram.activate();
		// The block runs while either flag is set. Each time it runs, it performs both
		// decode-and-upload steps.
		if (loadCurvePending || loadVignettePending) {
		    if (curveBitmap == null) {
		        curveBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.xpro_map);
		    }
		    // The curve bitmap is recycled and nulled only after its upload succeeds; a failed
		    // upload keeps it for the next call.
		    if (curveTexture.loadBitmap(curveBitmap, false)) {
		        loadCurvePending = false;
		        if(!curveBitmap.isRecycled()) {
                	curveBitmap.recycle();
                	curveBitmap = null;
            	}
		    }
            if (vignetteBitmap == null) {  
            	vignetteBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.vignette_map);
		    }
            if (vignetteTexture.loadBitmap(vignetteBitmap, false)) {
            	loadVignettePending = false;
            	if(!vignetteBitmap.isRecycled()) {
                  vignetteBitmap.recycle();
                  vignetteBitmap = null;
              	}
            }
		}
		shaderProgram.setDuration(progress);
		shaderProgram.setTime(time);
		// Unit numbers must match the shader: 0 is the frame, 1 the curve image, 2 the vignette
		// map.
		shaderProgram.setFxFrame(2, vignetteTexture);
		shaderProgram.setFxFrame(1, curveTexture);
		shaderProgram.setFxFrame(0, slots[0]);
		quad.draw();
		shaderProgram.deactivate();
	}

	@Override
	public void setFloatParam(String name, float value) {
	}
	
    @Override
    public void setStringParam(String name, String value) {

    }
}
