/*
 * Reveals the next clip as a circle growing from the frame's center over the current clip. Render
 * binds both clips and sends the effect's progress as the duration. It also sends FxRenderer's
 * aspect ratio. The fragment shader compares each pixel's distance from the center with the
 * elapsed fraction time/duration.
 */
package filters;

import android.graphics.Bitmap;

import render.Effect;
import render.FloatPair;
import render.FxRenderer;
import render.ShaderProgram;
import render.TextureRenderer;

public class RadialWipeFilter extends Effect{

    FloatPair quad = null;
    ShaderProgram program = null;

    TextureRenderer inputTexture = null;

    Bitmap maskBitmap = null;
    boolean needMask = true;

    public RadialWipeFilter(){
        quad = new FloatPair(2.0f, 2.0f);

        // The vertex stage scales texture coordinates by target_fix and shrinks depth by 1000
        // before passing the position on. In the fragment stage, the 1.41421 factor makes a corner
        // at offset (0.5, 0.5) measure 1.0 when no axis is shrunk. effect_start spans a band 0.01
        // wide. With fraction 0.5, distance 0.49 gives 0 and shows the next clip, distance 0.5
        // gives 1 and shows the current clip, and 0.495 mixes the two half and half.
        program = new ShaderProgram("void main(){\n" +
                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                "pos.z*=0.001;\n" +
                "float uvx=hlv_texcoord.x*target_fix.x;\n" +
                "float uvy=hlv_texcoord.y*target_fix.y;\n" +
                "gl_Position=pos;\n" +
                "hlf_texcoord=vec2(uvx,uvy);\n" +
                "}\n"
                , "uniform float aspect;" +
                "void main(){\n" +
                "    vec2 uv = hlf_texcoord;\n" +
                "    vec2 tex = uv;\n" +
                "    //用位移后的纹理坐标计算相应的角度\n" +
                "    tex = tex - 0.5;\n" +
                "    if(aspect < 1.0)\n" +
                "        tex.x = tex.x * aspect;\n" +
                "    else\n" +
                "        tex.y = tex.y / aspect;\n" +
                "    //设置距离范围为0.0 ~ 1.0\n" +
                "    float distance = sqrt(tex.x * tex.x + tex.y * tex.y) * 1.41421;\n" +
                "    //设置过渡初始\n" +
                "    float fade_offset = time / duration;\n" +
                "    //效果范围起始\n" +
                "    float effect_start = distance + 0.01 - fade_offset;\n" +
                "    effect_start = effect_start * 100.0;\n" +
                "    //采样\n" +
                "    vec4 color1 = texture2D(hl_images[0], uv);\n" +
                "    vec4 color2 = texture2D(hl_images[1], uv);\n" +
                "    \n" +
                "    vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n" +
                "    if(effect_start <= 0.0)\n" +
                "        color = color2;\n" +
                "    else if(effect_start >= 1.0)\n" +
                "        color = color1;\n" +
                "    else\n" +
                "        color = mix(color2, color1, effect_start);\n" +
                "    gl_FragColor = color;\n" +
                "}\n");
        inputTexture = new TextureRenderer();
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
        program.setFxFrame(1, slots[1]);
        // The shader shrinks one axis by this value: x is multiplied by it when it is below 1, and
        // y is divided by it otherwise, so the factor applied is never above 1.
        program.setFloat("aspect", FxRenderer.aspectRatio);

        quad.draw();
        program.deactivate();
    }
}
