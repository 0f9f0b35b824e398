/*
 * Changes over from one frame to another by a mask. Where the mask red value is below
 * time/duration the second frame shows, otherwise the first. Before sampling, the mask coordinates
 * are rescaled around their centre by the output's aspect ratio, so a non-square target reads a
 * centred part of the mask. The mask drawable is decoded and uploaded during render and retried
 * until the upload succeeds. Each stage is logged.
 */
package filters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.tapslide.R;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

import enjoy.log.Logger;
import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class DissolveMosaicEffect extends Effect {
	
	FloatPair quad = null;
	ShaderProgram shaderProgram = null;
	TextureRenderer maskTexture = null;
	Bitmap maskBitmap = null;
	/**
	 * Stays true until maskTexture accepts the bitmap; render retries the upload while it is set.
	 */
	boolean loadPending = true;
	
	public DissolveMosaicEffect() {
		quad = new FloatPair((float)2.0, (float)2.0);
		
		// For a 720x1280 target the ratio is 0.5625, so muv.x 0 becomes 0.21875 and 1 becomes
		// 0.78125. Only the middle 56 percent of the mask's width is then read. A landscape target
		// divides the y offset instead, and a square one leaves muv unchanged. The switch test
		// then works as a plain mask wipe, with t running 0 to 1.
		String fragmentShader = "varying vec2 screenPosition;\n"
		        +"void main(){\n"
                +"float t=time;\n"
                +"t=t/duration;\n"
                +"vec2 uv1=hlf_texcoord;\n"
                +"vec2 muv=vec2(uv1.x,1.0-uv1.y);\n"
                
				+"float width_divide_height = hl_target_size.x / hl_target_size.y;\n"
                +"if(width_divide_height < 1.0){"
                +"muv.x = (muv.x - 0.5) * width_divide_height + 0.5; \n"
                +"}else if(width_divide_height > 1.0){ \n"
                +"muv.y = (muv.y - 0.5) / width_divide_height + 0.5; \n"
                +"}"
                
                +"vec4 color1=texture2D(hl_images[0],uv1);\n"
                +"vec4 color2=texture2D(hl_images[1],uv1);\n"
                +"float d=texture2D(hl_images[2],muv).x;\n"
                +"vec4 color=vec4(0,0,0,1);\n"
                +"if(d<t)\n"
                +"color=color2;\n"
                +"else\n"
                +"color=color1;\n"
                +"gl_FragColor=color;\n"
                +"}\n";
        
        shaderProgram = new ShaderProgram("", fragmentShader);
        maskTexture = new TextureRenderer();
	}

	@Override
	protected void render(float time) {
		shaderProgram.activate();
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "DissolveMosaic", "DissolveMosaicsEffect OnRender begin!"); 
		if(loadPending){
			// Skips decoding when a bitmap from an earlier failed upload is still held.
			if (maskBitmap == null) {   
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "DissolveMosaic", "DissolveMosaicsEffect load datamap begin!"); 
				maskBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.dissolve_mosaics_pic);
		    }                
		    if (maskTexture.loadBitmap(maskBitmap, false)) {
		    	Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "DissolveMosaic", "DissolveMosaicsEffect updateFromBitmap success!"); 
		        loadPending = false;                    
		      	// Runs only after a successful upload; nulling maskBitmap keeps later calls from
		      	// touching the recycled bitmap.
		      	if(!maskBitmap.isRecycled()) {                        
		      		maskBitmap.recycle();                        	
		      		maskBitmap = null;
		  	  	}
		    }
		}
		shaderProgram.activate();
		shaderProgram.setDuration(progress);
		shaderProgram.setTime(time);
		// Units 0 and 1 are the frames shown first and last, and unit 2 is the mask, matching
		// hl_images in the shader.
		shaderProgram.setFxFrame(0, slots[0]);
		shaderProgram.setFxFrame(1, slots[1]);
		shaderProgram.setFxFrame(2, maskTexture);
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
