/*
 * Applies a fixed emboss to the input frame. A fragment shader weights three taps of a 3x3
 * neighbourhood and adds a grey bias. The constructor builds the program and quad once, and render
 * binds the input, draws the full-frame quad and unbinds. No parameters are read.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class EmbossFilter extends Effect {
    ShaderProgram shader = null;
    FloatPair quad = null;
    TextureRenderer auxTextureA = null;
    TextureRenderer auxTextureB = null;


    /**
     * The kernel puts 2 at the (-step, -step) tap, -1 at the centre and -1 at the (+step, +step)
     * tap; every other tap is 0, so only those three samples count. For example, a (-,-) neighbour
     * of 0.6, a centre of 0.5 and a (+,+) neighbour of 0.4 give 1.2 - 0.5 - 0.4 = 0.3, which
     * becomes 0.8 after the bias. Brightness falling along that diagonal therefore shows as a
     * light ridge. On a 2000-pixel-wide image the 0.001 step covers 2 pixels.
     */
    public EmbossFilter() {
        index = 0;

        quad = new FloatPair(2.0f, 2.0f);

        // The kernel weights are 2, -1 and -1, which sum to zero. A uniform area therefore gives
        // 0, and with the bias it becomes 0.5. The bias is applied to colour only; alpha is taken
        // from the centre sample. The sample step is a fixed 0.001 in texture
        // units, so its width in pixels depends on the image size.
        shader = new ShaderProgram(
                ""
        ,
                "vec4 emboss(sampler2D s1, vec2 tex, float offset_x, float offset_y)\n" +
                        "{\n" +
                        "\n" +
                        "  float step_w = offset_x;\n" +
                        "\tfloat step_h = offset_y;\n" +
                        "\t\n" +
                        "\tvec2 offset[9];\n" +
                        "\tvec4 sum = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                        "\t\n" +
                        "\toffset[0] = vec2(-step_w, -step_h);\n" +
                        "\toffset[1] = vec2(0.0, -step_h);\n" +
                        "\toffset[2] = vec2(step_w, -step_h);\n" +
                        "\t\n" +
                        "\toffset[3] = vec2(-step_w, 0.0);\n" +
                        "\toffset[4] = vec2(0.0, 0.0);\n" +
                        "\toffset[5] = vec2(step_w, 0.0);\n" +
                        "\t\n" +
                        "\toffset[6] = vec2(-step_w, step_h);\n" +
                        "\toffset[7] = vec2(0, step_h);\n" +
                        "\toffset[8] = vec2(step_w, step_h);\n" +
                        "\t\n" +
                        "\tfloat kernel[9];\n" +
                        "\tkernel[0] = 2.0;\n" +
                        "\tkernel[1] = 0.0;\n" +
                        "\tkernel[2] = 0.0;\n" +
                        "\t\n" +
                        "\tkernel[3] = 0.0;\n" +
                        "\tkernel[4] = -1.0;\n" +
                        "\tkernel[5] = 0.0;\n" +
                        "\t\n" +
                        "\tkernel[6] = 0.0;\n" +
                        "\tkernel[7] = 0.0;\n" +
                        "\tkernel[8] = -1.0;\n" +
                        "\t\n" +
                        "  for(int i = 0; i < 9; i++){\n" +
                        "  \tvec4 tmp = texture2D(s1, vec2(tex.xy + offset[i]));\n" +
                        "  \ttmp *= kernel[i];\n" +
                        "  \tsum += tmp;\n" +
                        "  }\n" +
                        "  sum = vec4(sum.rgb + 0.5, texture2D(s1, tex).a);\n" +
                        "  return sum;\n" +
                        "}\n" +
                        "\n" +
                        "void main(){\n" +
                        "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n" +
                        "\tgl_FragColor = emboss(hl_images[0], textureCoordinates, 0.001, 0.001);\n" +
                        "}\n"

        );


        auxTextureA = new TextureRenderer();
        auxTextureB = new TextureRenderer();
    }

    @Override
    protected void render(float time) {

        shader.activate();

        shader.setDuration(progress);
        shader.setTime(time);

        // The input frame in slot 0 is the only texture the emboss shader samples, through
        // hl_images[0].
        shader.setFxFrame(0, slots[0]);


        quad.draw();

        shader.deactivate();

    }

    @Override
    public void setFloatParam(String name, float value) {

    }

    @Override
    public void setStringParam(String name, String value) {

    }
}
