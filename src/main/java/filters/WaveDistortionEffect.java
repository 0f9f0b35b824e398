/*
 * Shifts each column of one frame vertically by a sine wave that moves with time; samples pushed
 * past the top or bottom edge come out black.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;

public class WaveDistortionEffect extends Effect {
    FloatPair quad = null;
    ShaderProgram shaderProgram = null;
    
    public WaveDistortionEffect() {
        quad = new FloatPair((float) 2.0, (float) 2.0);
        // The offset is sin(time + 3x) * 0.15, so a column moves by up to 0.15 of the frame
        // height. At time 0 and x 0.5 it is sin(1.5) * 0.15, about 0.1496. The y coordinate is
        // flipped before the offset is added.
        shaderProgram = new ShaderProgram("", "void main(){\n"
                +"float p=float(0.01);float v=sin(time+hlf_texcoord.x*float(3))*float(0.15);\n"
                +"vec2 uv=vec2(hlf_texcoord.x,(float(1)-hlf_texcoord.y)+v);\n"
                +"vec4 color=texture2D(hl_images[0],uv);\n"
                +"if(uv.y>float(1)||uv.y<float(0))color=vec4(0,0,0,1);"
                +"gl_FragColor=color;\n"
                +"}\n");
    }
    
    @Override
    protected void render(float time) {
        shaderProgram.activate();
        shaderProgram.setFxFrame(0, slots[0]);
        shaderProgram.setDuration(progress);
        shaderProgram.setTime(time);
        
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
