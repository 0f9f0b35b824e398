/*
 * Switches between two frames pixel by pixel using a mask texture. A pixel shows the second frame
 * once its mask red value falls below the elapsed fraction time/duration, so the mask's values set
 * the order in which regions change over. The constructor builds the shader and an empty mask
 * texture. render decodes the mask drawable and uploads it on the first calls, retrying until the
 * upload succeeds. It then binds both frames and the mask and draws the quad.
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

/**
 * Transition that shows the second clip wherever the mask value is below the elapsed fraction
 */
public class BlindsTransitionEffect extends Effect{
	FloatPair quad = null;
	ShaderProgram shaderProgram = null;
	TextureRenderer maskTexture = null;
	Bitmap maskBitmap = null;
	/**
	 * Stays true until maskTexture accepts the bitmap; while it is set, every render call retries
	 * the upload.
	 */
	boolean loadPending = true;
	
	public BlindsTransitionEffect() {
		quad = new FloatPair((float)2.0, (float)2.0);
        
        // t runs from 0 to 1 as time goes from 0 to duration. For example, a mask texel of 0.4
        // switches to color2 once t passes 0.4, which is time 2 of duration 5. At t 0 every pixel
        // shows hl_images[0]. The mask is read with y flipped through muv.
        String fragmentShader = "void main(){\n" +
                "float t=time;\n" +
                "t=t/duration;\n" +
                "vec2 uv1=hlf_texcoord;\n"+
                "vec2 muv=vec2(uv1.x,1.0-uv1.y);\n" +
                "vec4 color1=texture2D(hl_images[0],uv1);\n" +
                "vec4 color2=texture2D(hl_images[1],uv1);\n" +
                "float d=texture2D(hl_images[2],muv).x;\n" +
                "vec4 color=vec4(0,0,0,1);\n" +
                "if(d<t)\n" +
                "color=color2;\n" +
                "else\n" +
                "color=color1;\n" +
                "gl_FragColor=color;\n" +
                "}\n";
        
        shaderProgram = new ShaderProgram("", fragmentShader);
        maskTexture = new TextureRenderer();
	}
	

	@Override
	protected void render(float time) {
		shaderProgram.activate();
		if(loadPending){
			// Reuses a bitmap left over from an earlier call whose upload failed, so a failed
			// upload does not decode the resource again.
			if (maskBitmap == null) {                
				maskBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.mosaics_baiyechuang);
		    }                
		    if (maskTexture.loadBitmap(maskBitmap, false)) {
		        loadPending = false;                    
		      	// Runs only after a successful upload; nulling maskBitmap keeps later calls away
		      	// from the recycled object.
		      	if(!maskBitmap.isRecycled()) {                        
		      		maskBitmap.recycle();                        	
		      		maskBitmap = null;
		  	  	}
		    }
		}
		shaderProgram.activate();
		shaderProgram.setDuration(progress);
		shaderProgram.setTime(time);
		// Unit order must match the shader's hl_images indices: 0 is shown first, 1 is shown last,
		// and 2 is the mask.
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
