/*
 * Tints each frame: the fragment shader samples the first input image, keeps 80 percent of its
 * color and adds one third of a fixed color scaled from 0–255 to 0–1. A channel of 0.5 whose
 * constant is 255 becomes 0.4 + 0.333 ≈ 0.733. render binds the shader, passes progress and time,
 * binds slot 0 and draws the mesh.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class ColorOverlayFx extends Effect {
    @Override
    public void setFloatParam(String name, float value) {
    }

    @Override
    public void setStringParam(String name, String value) {
    }

    ShaderProgram shader = null;
    FloatPair mesh = null;
    TextureRenderer texA = null;
    TextureRenderer texB = null;
    public ColorOverlayFx() {
        super();
        index = 0;
        mesh = new FloatPair(2.0f, 2.0f);
        // The vertex source is empty, and the fragment source reads hlf_texcoord and hl_images[0],
        // which ShaderProgram is left to declare.
        shader = new ShaderProgram("", "void main(){\n" +
                "\tvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "\tvec4 originColor = texture2D(hl_images[0], uv);\n" +
                "\tvec4 to_add = vec4(136.0, 177.0, 255.0, 255.0);\n" +
                "\tto_add = to_add / 255.0;\n" +
                "\tgl_FragColor = originColor * 0.8 + to_add / 3.0;\n" +
                "}\n");
        texA = new TextureRenderer();
        texB = new TextureRenderer();
    }

    @Override
    protected void render(float time) {
        shader.activate();
           shader.setDuration(progress);
           shader.setTime(time);
        shader.setFxFrame(0, slots[0]);
        mesh.draw();
        shader.deactivate();
    }
}
