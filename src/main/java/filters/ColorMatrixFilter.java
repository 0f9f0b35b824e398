/*
 * Multiplies each source pixel's RGBA vector from slot 0 by a constant 4x4 matrix in one shader
 * pass, then puts back the source alpha.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

/**
 * Color matrix shader effect.
 * This class works with index = 0.
 */
public class ColorMatrixFilter extends Effect {
	
	ShaderProgram shaderProgram = null;
	FloatPair  quadMesh = null;
	TextureRenderer bufferA = null;
	TextureRenderer bufferB = null;

	public ColorMatrixFilter(){
		index = 0;
		quadMesh = new FloatPair(2.0f, 2.0f);
		// GLSL mat4 constructors fill columns, so each group of four numbers is one column. For
		// example, output red = 1.438*r - 0.122*g - 0.016*b - 0.03*a. Every column ends in 0.0, so
		// the product's alpha is always 0, and gl_FragColor.a must be restored from color.a.
		shaderProgram = new ShaderProgram("",

				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"void main(){\n"+
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				"vec4 color = vec4(1, 1, 1, 1);\n"+
				"color = texture2D(hl_images[0], uv);\n"+
				"const mat4 mat = mat4(1.438, -0.062, -0.062, 0.0,\n"+
				"-0.122, 1.378, -0.122, 0.0,\n"+
				"-0.016, -0.016, 1.483, 0.0,\n"+
				"-0.03, 0.05, -0.02, 0.0);\n"+
				"gl_FragColor = mat*color;\n"+
				"gl_FragColor.a = color.a;\n"+
				"}\n"
				);
		bufferA = new TextureRenderer();
		bufferB = new TextureRenderer();
	}

	@Override
	protected void render(float time){
		shaderProgram.activate();

		shaderProgram.setDuration(progress);
		shaderProgram.setTime(time);

		shaderProgram.setFxFrame(0, slots[0]);

		quadMesh.draw();
		shaderProgram.deactivate();
	}

	@Override
	public void setFloatParam(String property, float arg) {

	}

	@Override
	public void setStringParam(String property, String arg) {

	}
}
