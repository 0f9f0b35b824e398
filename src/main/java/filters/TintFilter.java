/*
 * Turns the current clip into a monochrome tinted with a fixed color. Each pixel is reduced to its
 * luminosity, which is brightened, overlaid with the fixed color and blended back with the cube of
 * the luminosity. The constants are fixed in the shader. Render only binds the clip to image 0,
 * and alpha passes through unchanged.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class TintFilter extends Effect{

    ShaderProgram program = null;
    FloatPair quad = null;

    TextureRenderer inputTexture = null;
    TextureRenderer secondTexture = null;

    public TintFilter(){
        super();
        index = 0;
        quad = new FloatPair(2.0f, 2.0f);

        // For luminosity 0.5, brightGray is 0.5 + 0.5 × 0.1171875 ≈ 0.559. The red overlay is
        // 0.559 × (0.559 + 2 × 0.419 × 0.441) ≈ 0.519. The result is 0.125 + 0.519 × 0.5 × 1.5 ≈
        // 0.514. The darker a pixel, the more the tint term dominates through invertMask.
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
                "vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n" +
                "vec3 underlay = underlayComponent * alpha;\n" +
                "return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n" +
                "}\n" +
                "void main(){\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 color = vec4(1, 1, 1, 1);\n" +
                "vec3 color1;\n" +
                "color = texture2D(hl_images[0], uv);\n" +
                "color1=color.rgb;\n" +
                "float luminosity = dot(color1, vec3(0.21, 0.72, 0.07));\n" +
                "float brightGray = brightness(vec3(luminosity), 0.234375).r;\n" +
                "vec3 tinted = overlay(vec3(0.419, 0.259, 0.047), vec3(brightGray), 1.0);\n" +
                "float invertMask = 1.0 - luminosity;\n" +
                "float luminosity3 = pow(luminosity, 3.0);\n" +
                "color1=vec3(luminosity3) + (tinted * invertMask * (luminosity + 1.0));\n" +
                "color.rgb=color1;\n" +
                "gl_FragColor = color;\n" +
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
