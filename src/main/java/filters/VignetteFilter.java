/*
 * Darkens the frame in slot 0 towards black with distance from the centre and leaves alpha
 * unchanged. Rendering binds the program, sends time and duration, binds the frame and draws a
 * full-screen quad; the parameter setters do nothing.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class VignetteFilter extends Effect {
    ShaderProgram program = null;
    FloatPair quad = null;
    TextureRenderer lookupTexture = null;
    TextureRenderer secondTexture = null;

    public VignetteFilter() {
        this.index = 0;
        this.quad = new FloatPair(2.0f, 2.0f);
        // The centre and both radii are scaled by target_fix, and percent rises smoothly from 0 at
        // distance 0.15*(fx+fy) to 1 at 0.4*(fx+fy). With target_fix (1, 1), pixels nearer than
        // 0.3 keep their colour, those beyond 0.8 turn black, and those between are blended. The
        // corners sit at about 0.707 from the centre, so they stay partly lit.
        this.program = new ShaderProgram(
            "",
            "uniform sampler2D hltex1;\n" +
            "uniform sampler2D hltex2;\n" +
            "void main(){\n" +
            "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
            "vec4 color = vec4(1, 1, 1, 1);\n" +
            "color = texture2D(hl_images[0], uv);\n" +
            "float d = distance(hlf_texcoord, vec2(0.5*target_fix.x,0.5*target_fix.y));\n" +
            "float percent = smoothstep(0.15*(target_fix.x + target_fix.y), 0.4*(target_fix.x + target_fix.y), d);\n" +
            "gl_FragColor.rgb = vec3(mix(color.r,0.0,percent), mix(color.g,0.0,percent),mix(color.b,0.0,percent));\n" +
            "gl_FragColor.a = color.a;\n}\n");
        this.lookupTexture = new TextureRenderer();
        this.secondTexture = new TextureRenderer();
    }

    @Override public void setFloatParam(String name, float value) {}
    @Override public void setStringParam(String name, String value) {}

    @Override protected void render(float time) {
        this.program.activate();
        this.program.setDuration(this.progress);
        this.program.setTime(time);
        // Only slot 0 is bound, since the shader reads hl_images[0] alone.
        this.program.setFxFrame(0, this.slots[0]); // Start frame is always in slot 0
        this.quad.draw();
        this.program.deactivate();
    }


}
