/*
 * Applies a fixed warm grade to the current clip: a brightness lift, a contrast stretch, raised
 * green and blue floors, and a final color multiply. All the constants are baked into the shader
 * and no parameters are accepted. Render only binds the clip to image 0 and draws.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class BrightnessContrastFilter extends Effect{

    ShaderProgram program = null;
    FloatPair quad = null;

    TextureRenderer inputTexture = null;
    TextureRenderer secondTexture = null;

    public BrightnessContrastFilter(){
        super();
        index = 0;
        quad = new FloatPair(2.0f, 2.0f);

        // A 0.5 channel traces like this. Brightness 0.4724 halves to 0.2362, so the channel
        // becomes 0.5 + 0.5 × 0.2362 ≈ 0.618. Contrast uses the slope tan(1.3149 × π/4) ≈ 1.675,
        // giving (0.618 − 0.5) × 1.675 + 0.5 ≈ 0.698. Contrast clamps only the top, at 1.0. The
        // output keeps the source alpha.
        program = new ShaderProgram(""
                , "uniform sampler2D hltex1;\n" +
                "uniform sampler2D hltex2;\n" +
                "vec3 brightness(vec3 color, float brightness) {\n" +
                "float scaled = brightness / 2.0;\n" +
                "if (scaled < 0.0) {\n" +
                "return color * (1.0 + scaled);\n" +
                "} else {\n" +
                "return color + ((1.0 - color) * scaled);\n" +
                "}\n" +
                "}\n" +
                "vec3 contrast(vec3 color, float contrast) {\n" +
                "const float PI = 3.14159265;\n" +
                "return min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n" +
                "}\n" +
                "void main(){\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 color = vec4(1, 1, 1, 1);\n" +
                "vec3 color1;\n" +
                "color = texture2D(hl_images[0], uv);\n" +
                "color1=color.rgb;\n" +
                "color1 = brightness(color1, 0.4724);\n" +
                "color1 = contrast(color1, 0.3149);\n" +
                "color1.g = color1.g * 0.87 + 0.13;\n" +
                "color1.b = color1.b * 0.439 + 0.561;\n" +
                "color1 *= vec3(0.981, 0.862, 0.686);\n" +
                "gl_FragColor = vec4(color1,color.a);\n" +
                "}\n");
        inputTexture = new TextureRenderer();
        secondTexture = new TextureRenderer();
    }

    @Override
    public void setFloatParam(String name, float value){

    }

    @Override
    public void setStringParam(String name, String value){

    }

    @Override
    protected void render(float time) {
        program.activate();

        program.setDuration(this.progress);
        program.setTime(time);

        program.setFxFrame(0, slots[0]);

        quad.draw();
        program.deactivate();
    }
}
