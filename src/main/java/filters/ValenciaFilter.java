/*
 * Applies a three-stage colour grade. First the shader remaps each channel through its own band of
 * valencia_map, sampled at heights 1/6, 1/2 and 5/6, the centres of three equal bands. Then it
 * multiplies by a saturation matrix. Finally it looks each channel up in a gradient map at x =
 * luma and y = channel value. Both lookup textures are decoded from resources and uploaded lazily
 * on render.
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

public class ValenciaFilter extends Effect {
	
	ShaderProgram program = null;
	FloatPair quad = null;
	TextureRenderer valenciaMap = null;
	TextureRenderer gradientMap = null;
	
	Bitmap valenciaBitmap = null;
	Bitmap gradientBitmap = null;
	
	boolean needsMap = true;
	boolean needsGradient = true;

	public ValenciaFilter(){
		super();
		index = 0;
		quad = new FloatPair(2, 2);
		String fs = "uniform sampler2D hltex1;\n" + 
			"uniform sampler2D hltex2;\n" + 
			
			"mat3 saturateMatrix = mat3(\n" + 
				"1.1402,\n" + 
				"-0.0598,\n" + 
				"-0.061,\n" + 
				"-0.1174,\n" + 
				"1.0826,\n" + 
				"-0.1186,\n" + 
				"-0.0228,\n" + 
				"-0.0228,\n" + 
				"1.1772);\n" + 
			" \n" + 
			"vec3 lumaCoeffs = vec3(0.3, 0.59, 0.11);\n" + 
			" \n" + 
			"void main(){\n" + 
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
				"vec4 textureColor = vec4(1, 1, 1, 1);\n" + 
				"textureColor = texture2D(hl_images[0], uv);\n" +
				"textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n" +
				"textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n" +
				"textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n" +
				"vec3 texel = textureColor.rgb;\n" + 
				"texel = saturateMatrix * texel;\n" + 
				"float luma = dot(lumaCoeffs, texel);\n" + 
				"textureColor.r = texture2D(hl_images[2], vec2(luma, texel.r)).r;\n" + 
				"textureColor.g = texture2D(hl_images[2], vec2(luma, texel.g)).g;\n" + 
				"textureColor.b = texture2D(hl_images[2], vec2(luma, texel.b)).b;\n" + 
				"gl_FragColor = textureColor;\n" +
			"}\n";
		
		program = new ShaderProgram("",fs);
		valenciaMap = new TextureRenderer();
		gradientMap = new TextureRenderer();
		needsMap = true;
		needsGradient = true;
	}
	
	@Override
	protected void render(float time){
		program.activate();
		
		// While either texture is pending, both uploads are attempted, and a recycled bitmap is
		// decoded again. Each bitmap is recycled only after its own upload succeeds.
		if(needsMap || needsGradient){
			if(valenciaBitmap == null){
				valenciaBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.valencia_map);
			}
			if(valenciaMap.loadBitmap(valenciaBitmap, false)){
				needsMap = false;
				if(!valenciaBitmap.isRecycled()){
					valenciaBitmap.recycle();
					valenciaBitmap = null;
				}
			}
			if(gradientBitmap == null){
				gradientBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.valencia_gradient_map);
			}
			if(gradientMap.loadBitmap(gradientBitmap, false)){
				needsGradient = false;
				if(!gradientBitmap.isRecycled()){
					gradientBitmap.recycle();
					gradientBitmap = null;
				}
			}
		}
		
		program.setDuration(progress);
		program.setTime(time);
		
		// Slot numbers match the shader's hl_images indices: 0 is the input, 1 is valencia_map and
		// 2 is the gradient map.
		program.setFxFrame(2, gradientMap);
		program.setFxFrame(1, valenciaMap);
		program.setFxFrame(0, this.slots[0]);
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
