/*
 * Applies a fixed colour grade to one input frame in a single full-screen shader pass. The
 * fragment shader takes each pixel's gray value and overlays it on the colour. It then multiplies
 * by a fixed tint and applies two screen blends with fixed tints, keeping the source alpha. render
 * binds slot 0 to the hl_images[0] sampler and draws the quad once per call.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class ColorBlendFilter extends Effect {
	
	ShaderProgram shaderProgram = null;
	FloatPair  quadMesh = null;
	TextureRenderer bufferA = null;
	TextureRenderer bufferB = null;
	
	public ColorBlendFilter(){
		index = 0;
		quadMesh = new FloatPair(2.0f, 2.0f);

		// Each blend consumes the previous result, so the order matters. For inputs in 0..1 the
		// chain stays in 0..1, because overlay is at most u(2-u) and screen never exceeds 1. Gray
		// uses luma weights 0.299/0.587/0.114, so pure red (1,0,0) gives gray 0.299. overlay(gray,
		// colour, 1.0) then gives red 1*(1+2*0.299*0) = 1, and green and blue 0.
		shaderProgram = new ShaderProgram("",
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				// Blend Mode: Overlay
				"vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n"+
				"vec3 underlay = underlayComponent * alpha;\n"+
				"return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n"+
				"}\n"+
				// Blend Mode: Multiply
				"vec3 multiplyWithAlpha(vec3 overlayComponent, float alpha, vec3 underlayComponent) {\n"+
				"return underlayComponent * overlayComponent * alpha;\n"+
				"}\n"+
				// Blend Mode: Screen
				"vec3 screenPixelComponent(vec3 maskPixelComponent, float alpha, vec3 imagePixelComponent) {\n"+
				"return 1.0 - (1.0 - (maskPixelComponent * alpha)) * (1.0 - imagePixelComponent);\n"+
				"}\n"+
				"void main(){\n"+
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				"vec4 color = vec4(1, 1, 1, 1);\n"+
				"vec3 color1;\n"+
				"color = texture2D(hl_images[0], uv);\n"+
				"color1=color.rgb;\n"+
				"float gray = dot(color1, vec3(0.299, 0.587, 0.114));\n"+ 
				"color1 = overlay(vec3(gray), color1, 1.0);\n"+
				"color1 = multiplyWithAlpha(vec3(0.984, 0.949, 0.639), 0.588235, color1);\n"+
				"color1 = screenPixelComponent(vec3(0.909, 0.396, 0.702), 0.2, color1);\n"+
				"color1 = screenPixelComponent(vec3(0.035, 0.286, 0.914), 0.168627, color1);\n"+
				"color.rgb=color1;\n"+
				"gl_FragColor = color;\n"+
				"}\n"
				);
		bufferA = new TextureRenderer();
		bufferB = new TextureRenderer();
	}

	@Override
	protected void render(float time){
		// The program is activated before uniforms and slot 0 are set so they apply to it, and it
		// is deactivated only after the quad is drawn.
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
