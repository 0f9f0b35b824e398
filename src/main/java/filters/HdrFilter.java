/*
 * Raises midtone contrast in the input frame by putting each colour channel through an
 * overlay-style curve against itself, while keeping alpha. The constructor builds the program
 * once, and render binds input slot 0, draws the full-frame quad and unbinds. Parameters are
 * ignored.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class HdrFilter extends Effect {
    ShaderProgram shader = null;
    FloatPair quad = null;
    TextureRenderer auxTextureA = null;
    TextureRenderer auxTextureB = null;


    /**
     * smoothColor is the same sample as originColor. Each channel c therefore becomes 2c² below
     * 0.5 and 1 - 2(1-c)² from 0.5 up. So 0.25 goes to 0.125, 0.75 goes to 0.875, and 0, 0.5 and 1
     * stay where they are: darks get darker and lights get lighter.
     */
    public HdrFilter() {
        index = 0;

        quad = new FloatPair(2.0f, 2.0f);

        shader = new ShaderProgram(
                ""
        ,
                "vec4 hdrFilter(sampler2D s1, vec2 tex){\n" +
                        " \tvec3 newRGB;\n" +
                        " \t\n" +
                        " \tvec4 originColor = texture2D(s1, tex);\n" +
                        " \t//\n" +
                        " \tvec4 smoothColor = originColor;\n" +
                        " \t\n" +
                        " \tif(smoothColor.r < 0.5){\n" +
                        " \t\tnewRGB.r = 2.0 * (smoothColor.r) * (originColor.r);\n" +
                        " \t}else{\n" +
                        " \t\tnewRGB.r = 1.0 - 2.0 * (1.0 - smoothColor.r) * (1.0 - originColor.r);\n" +
                        " \t}\n" +
                        " \t\n" +
                        " \tif(smoothColor.g < 0.5){\n" +
                        " \t\tnewRGB.g = 2.0 * (smoothColor.g) * (originColor.g);\n" +
                        " \t}else{\n" +
                        " \t\tnewRGB.g = 1.0 - 2.0 * (1.0 - smoothColor.g) * (1.0 - originColor.g);\n" +
                        " \t}\n" +
                        " \t\n" +
                        " \tif(smoothColor.b < 0.5){\n" +
                        " \t\tnewRGB.b = 2.0 * (smoothColor.b) * (originColor.b);\n" +
                        " \t}else{\n" +
                        " \t\tnewRGB.b = 1.0 - 2.0 * (1.0 - smoothColor.b) * (1.0 - originColor.b);\n" +
                        " \t}\n" +
                        " \t\n" +
                        " \treturn vec4(newRGB, smoothColor.a);\n" +
                        "}\n" +
                        "\n" +
                        "void main(){\n" +
                        "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n" +
                        "\tgl_FragColor = hdrFilter(hl_images[0], textureCoordinates);\n" +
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

        // The input frame in slot 0 is the only texture the shader samples.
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
