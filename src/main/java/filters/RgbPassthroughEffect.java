/*
 * Copies one frame unchanged. The shader reads each pixel from unit 0 and writes its red, green,
 * blue and alpha back as they are. render binds the frame, sets the duration and time uniforms and
 * draws the quad. Both parameter setters ignore their input.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class RgbPassthroughEffect extends Effect {
	ShaderProgram shaderProgram = null;
	FloatPair quad = null;
	TextureRenderer inputTexture = null;
	TextureRenderer spareTexture = null;
	
	public RgbPassthroughEffect() {
		index = 0;
		quad = new FloatPair((float) 2.0, (float) 2.0);
        
        // newR, newG and newB are copies of the input channels, and alpha is passed through, so
        // every output texel equals its input texel.
        String fragmentShader = "void main() // all fragment shaders define a main() function\n"
                +"{\n"
                +"\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"
                +"  vec4 originColor = texture2D(hl_images[0], textureCoordinates.xy);\n"
                +"  \n"
                +"  float pixR = originColor.r;\n"
                +"  float pixG = originColor.g;\n"
                +"  float pixB = originColor.b;\n"
                +"  float newR = pixR;  \n"
                +"  float newG = pixG;  \n"
                +"  float newB = pixB;  \n"
                +"  \n"
                +"  gl_FragColor = vec4(newR, newG, newB, originColor.a);\n"
                +"}\n";
        
        shaderProgram = new ShaderProgram("", fragmentShader);
        
        inputTexture = new TextureRenderer();
		spareTexture = new TextureRenderer();
	}

	@Override
	protected void render(float time) {
		// As in the other effects here, the order is: activate, set uniforms and frames, draw the
		// quad, then deactivate.
		shaderProgram.activate();
		shaderProgram.setDuration(progress);
		shaderProgram.setTime(time);
		shaderProgram.setFxFrame(0, slots[0]);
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
