/*
 * Builds a contour image from slot 0 by comparing each pixel with the average of its four
 * neighbours, in one shader pass bound to the quad in render.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;

/**
 * Contour filter shader effect
 */
public class ContourFilter extends Effect {
	

	FloatPair  quadMesh = new FloatPair(2.0f, 2.0f);
	ShaderProgram shaderProgram = null;

	public ContourFilter(){

		// Neighbours lie 0.01 texture units up, right, down and left, and every sample flips y as
		// 1 - y. The difference (average minus centre) is shifted and scaled, and alpha is forced
		// to 1. A flat area gives (0 - 0.005)*5 + 0.05 = 0.025 per channel.
		shaderProgram = new ShaderProgram("",

				"void main(){\n"+
				"float f=float(0.01);"+
				"vec2 p[4];\n"+
				"p[0]=vec2(0,f);p[1]=vec2(f,0);p[2]=vec2(0,-f);p[3]=vec2(-f,0);\n"+
				"vec4 colors=vec4(0,0,0,0);for(int i=0;i<4;i++){\n" +
				"vec2 uv=hlf_texcoord+p[i];\n"+
				"colors+=texture2D(hl_images[0],vec2(uv.x,float(1)-uv.y));\n"+
				"}\n"+
				"vec4 color=texture2D(hl_images[0],vec2(hlf_texcoord.x,float(1)-hlf_texcoord.y));\n"+
				"color=(colors*float(0.25)-color);\n"+
				"color=vec4((color.xyz-float(0.005))*float(5)+float(0.05),1);\n"+
				"gl_FragColor=color;\n"+
				"}\n"
				);
	}

	@Override
	protected void render(float time){
		shaderProgram.activate();

		shaderProgram.setFxFrame(0, slots[0]);
		shaderProgram.setDuration(progress);
		shaderProgram.setTime(time);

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
