/*
 * Remaps each colour channel of the input through a curve image. The shader uses the channel's
 * value as the x coordinate on the curve texture's first row and takes the matching channel of
 * that texel. Alpha passes through unchanged. The curve bitmap is decoded and uploaded lazily on
 * the first render.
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

public class ToneCurveFilter extends Effect {
	
	ShaderProgram program = null;
	FloatPair quad = null;
	TextureRenderer toneTexture = null;
	
	TextureRenderer spareTexture = null;
	Bitmap curveBitmap = null;
	boolean needsLoad = true;

	public ToneCurveFilter(){
		super();
		index = 0;
		quad = new FloatPair(2, 2);
		String fs = "uniform sampler2D hltex1;\n" +
		"uniform sampler2D hltex2;\n" +
		"void main(){\n" + 
			"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
			"vec4 textureColor = vec4(1, 1, 1, 1);\n" +
			"textureColor = texture2D(hl_images[0], uv);\n" +
			"float redCurveValue = texture2D(hl_images[1], vec2(textureColor.r, 0.0)).r;\n" +
			"float greenCurveValue = texture2D(hl_images[1], vec2(textureColor.g, 0.0)).g;\n" +
			"float blueCurveValue = texture2D(hl_images[1], vec2(textureColor.b, 0.0)).b;\n" +
			"gl_FragColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, textureColor.a);\n" +
		"}\n";
		
		program = new ShaderProgram("",fs);
		toneTexture = new TextureRenderer();
		spareTexture = new TextureRenderer();
		needsLoad = true;
	}
	
	@Override
	protected void render(float time){
		program.activate();
		
		// Retried on each render until loadBitmap succeeds. Only then is the decoded bitmap
		// recycled and dropped, so after a failed upload the same bitmap is reused on the next
		// frame.
		if(needsLoad){
			if(curveBitmap == null){
				curveBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.tonecurve256);
			}
			if(toneTexture.loadBitmap(curveBitmap, false)){
				needsLoad = false;
				if(!curveBitmap.isRecycled()){
					curveBitmap.recycle();
					curveBitmap = null;
				}
			}
		}
		
		program.setDuration(progress);
		program.setTime(time);
		// Slot 1 must hold the curve and slot 0 the input, matching hl_images[1] and hl_images[0]
		// in the shader.
		program.setFxFrame(1, toneTexture);
		program.setFxFrame(0, slots[0]);

		quad.draw();
		program.deactivate();
	}

	@Override
	public void setFloatParam(String id, float value) {
    }
	
	@Override
	public void setStringParam(String id, String value) {
	}
}
