/*
 * Tints slot 0 pink in one shader pass by scaling the source colour to 80% and adding a quarter of
 * a fixed colour.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

/**
 * Pink tint shader effect.
 */
public class PinkTintFilter extends Effect {
	
	ShaderProgram shaderProgram = null;
	FloatPair  quadMesh = null;
	TextureRenderer bufferA = null;
	TextureRenderer bufferB = null;
	public PinkTintFilter(){
		index = 0;
		quadMesh = new FloatPair(2.0f, 2.0f);
		// to_add is written in 0..255 and divided by 255 before use. A white source pixel gives
		// red 0.8 + 1.0/4 = 1.05, and alpha becomes 0.8*a + 0.25. A black, transparent pixel
		// becomes exactly a quarter of to_add.
		shaderProgram = new ShaderProgram("",

				"void main(){\n"+
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				"vec4 originColor = texture2D(hl_images[0], uv);\n"+
				"vec4 to_add = vec4(255.0,"+//red
				" 198.0,"+				//green
				" 223.0,"+				//blue
				" 255.0)\n"+			//alpha
				";"+
				"to_add = to_add / 255.0;\n"+
				"gl_FragColor = originColor * 0.8 + to_add / 4.0;\n"+
				"}"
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
