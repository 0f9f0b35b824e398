/*
 * Cross-fades between two frames through black. The first half of the transition darkens slot 0 to
 * opaque black, and the second half brings slot 1 up from black.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class FadeThroughBlackFilter extends Effect {
	
	ShaderProgram shaderProgram = null;
	FloatPair  quadMesh = null;
	TextureRenderer bufferA = null;
	TextureRenderer bufferB = null;
	public FadeThroughBlackFilter(){
		index = 0;
		quadMesh = new FloatPair(2.0f, 2.0f);
		// f = time/duration, with duration fed from progress in render. For example, f = 0.25
		// gives mix(color1, black, 0.5) and f = 0.75 gives mix(black, color2, 0.5). At f = 0.5 the
		// else branch yields pure black, matching the limit of the first half, so the two halves
		// meet without a jump.
		shaderProgram = new ShaderProgram("",
				"uniform int object_id;\n"+
				"void main(){\n"+
				"vec2 uv = hlf_texcoord;\n"+
				"float f=time/duration;\n"+
				"vec4 color = vec4(1, 1, 1, 1);\n"+
				"vec4 color1=texture2D(hl_images[0], uv);\n"+
				"vec4 color2=texture2D(hl_images[1], uv);\n"+
				"vec4 midc=vec4(0,0,0,1);\n"+
				"if(f<0.5){\n"+
				"color=mix(color1,midc,f*2.0);\n"+
				"}\n"+
				"else{\n"+
				"color=mix(midc,color2,(f-0.5)*2.0);\n"+ 
				"}\n"+
				"gl_FragColor = color;\n"+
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

		// Slot 0 feeds the first half and slot 1 feeds hl_images[1] for the second
		// half.
		shaderProgram.setFxFrame(0, slots[0]);
		shaderProgram.setFxFrame(1, slots[1]);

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
