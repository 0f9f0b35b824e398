/*
 * Renders its input in pure black and white. The shader averages red, green and blue and outputs
 * white when the average exceeds 0.5, otherwise black, always with alpha 1.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class ThresholdFilter extends Effect {
	
	ShaderProgram program = null;
	FloatPair quad = null;
	TextureRenderer texture = null;	
	TextureRenderer spareTexture = null;

	public ThresholdFilter(){
		super();
		index = 0;
		quad = new FloatPair(2, 2);
		// Example: the colour (0.6, 0.5, 0.3) averages about 0.467, which gives black.
		String fs = "vec4 blockFilter(sampler2D s1, vec2 tex){\n" + 
				" \tvec4 originColor = texture2D(s1, tex);\n" + 
				"\tfloat gray = (originColor.r + originColor.g + originColor.b) / 3.0;\n" + 
				"\tvec4 resultColor = vec4(0.0, 0.0, 0.0, 1.0);\n" + 
				"\tif(gray > 0.5){\n" + 
				"\t\tresultColor = vec4(1.0, 1.0, 1.0, 1.0);\n" + 
				"\t}\n" + 
				"   return resultColor;\n" + 
			"}\n" + 
			"\n" +
			"void main(){\n" + 
			"\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n" + 
			"\tgl_FragColor = blockFilter(hl_images[0], textureCoordinates);\n" + 
			"}\n";
		
		program = new ShaderProgram("",fs);
		texture = new TextureRenderer();
		spareTexture = new TextureRenderer();
	}
	
	@Override
	protected void render(float time){
		// Binds the input to slot 0 and draws the quad. Both parameter setters ignore every value.
		program.activate();

		program.setDuration(progress);
		program.setTime(time);		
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
