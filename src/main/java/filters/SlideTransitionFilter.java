/*
 * Transition that scrolls slot 0 away while the unmoving slot 1 is revealed behind it. It runs in
 * one shader pass driven by time/duration.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;

/**
 * Transition effect for sliding one image into another.
 * 滑入过渡效果
 */
public class SlideTransitionFilter extends Effect {
	
	FloatPair  quadMesh = null;
	ShaderProgram shaderProgram = null;

	public SlideTransitionFilter(){
		quadMesh = new FloatPair(2.0f, 2.0f);
		// t = time/duration, where duration is fed from progress in render. Slot 0 is sampled at y
		// + t, and wherever that passes 1 the slot 1 pixel at the unshifted coordinate is shown.
		// For example, at t = 0.3 a pixel at y = 0.5 shows slot 0 from y = 0.8, while a pixel at y
		// = 0.8 shows slot 1.
		shaderProgram = new ShaderProgram("",
				"void main(){\n"+
						"float t=time;\n"+
						"t=t/duration;\n"+
						"vec2 tuv1=hlf_texcoord;\n"+
						"vec2 tuv2=hlf_texcoord;\n"+
						"vec2 uv1=vec2(tuv1.x,tuv1.y+t);\n"+
						"vec4 color1=texture2D(hl_images[0],uv1);\n"+
						"vec4 color2=texture2D(hl_images[1],tuv2);\n"+
						"vec4 color=color1;\n"+
						"float c=float(1);\n"+
						"if(uv1[1]>float(1))color=color2;\n"+
						"gl_FragColor=color;\n"+
						"}\n"
				);
	}

	@Override
	protected void render(float time){
		shaderProgram.activate();

		shaderProgram.setDuration(progress);
		shaderProgram.setTime(time);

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
