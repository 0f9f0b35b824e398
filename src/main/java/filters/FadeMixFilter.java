/*
 * Cross-fades from the current clip to the next one by passing through white, drawn on a
 * full-screen quad. Render binds both clips and sends the effect's progress as the duration. The
 * shader's fraction is therefore time divided by progress.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class FadeMixFilter extends Effect{

    ShaderProgram program = null;
    FloatPair quad = null;

    TextureRenderer inputTexture = null;
    TextureRenderer secondTexture = null;

    public FadeMixFilter(){
        super();
        index = 0;
        quad = new FloatPair(2.0f, 2.0f);

        // At f = 0.25 the mix weight is 0.5 toward white; at f = 0.75 it is 0.5 toward color2.
        // Slots 0 and 1 are bound in render, so image 1 samples the next clip.
        program = new ShaderProgram(""
                , "uniform int object_id;\n" +
                "void main(){\n" +
                "vec2 uv = hlf_texcoord;\n" +
                "float f=time/duration;\n" +
                "vec4 color = vec4(1, 1, 1, 1);\n" +
                "vec4 color1=texture2D(hl_images[0], uv);\n" +
                "vec4 color2=texture2D(hl_images[1], uv);\n" +
                "vec4 midc=vec4(1,1,1,1);\n" +
                "if(f<0.5){\n" +
                "color=mix(color1,midc,f*2.0);\n" +
                "}\n" +
                "else{\n" +
                "color=mix(midc,color2,(f-0.5)*2.0);\n" +
                "}\n" +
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

        // The shader divides time by this value, so progress must be positive. For example, time
        // 1.2 with progress 2 gives f = 0.6, which is past the midpoint, so the pixel is
        // mix(white, next clip, 0.2), 80% white.
        program.setDuration(this.progress);
        program.setTime(time);

        program.setFxFrame(0, slots[0]);
        program.setFxFrame(1, slots[1]);

        quad.draw();
        program.deactivate();
    }
}
