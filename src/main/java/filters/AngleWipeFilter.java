/*
 * Draws a full-screen quad whose fragment shader wipes from the frame in slot 0 to the frame in
 * slot 1. The wipe is a sweep around the image centre that advances with the ratio time/duration.
 * The constructor builds the shader pair and the quad once. Each render call binds the program,
 * pushes duration, time, both frames and the aspect ratio, draws, and unbinds. Both parameter
 * setters ignore their input, so the wipe has no runtime settings.
 */
package filters;

import android.graphics.Bitmap;

import render.Effect;
import render.FloatPair;
import render.FxRenderer;
import render.ShaderProgram;
import render.TextureRenderer;

public class AngleWipeFilter extends Effect {

    FloatPair quad = null;
    ShaderProgram program = null;
    TextureRenderer texture = null;
    Bitmap bitmap = null;
    boolean ready = true;

    public AngleWipeFilter() {
        // The quad spans 2 by 2 units, and the vertex shader copies its positions straight into
        // gl_Position.
        quad = new FloatPair(2.0f, 2.0f);
        // The angle of the aspect-corrected offset from the centre is mapped to 0..1, then
        // effect_start = (angle + 1/144 - time/duration) * 144 picks the colour. At time/duration
        // 0.5, angle 0.5 gives 1.0 and shows slot 0, while angle 0.49 gives about -0.44 and shows
        // slot 1. Only a band 1/144 of a turn wide is blended. At time 0 every pixel gives at
        // least 1 and shows slot 0.
        this.program = new ShaderProgram(
                "void main(){\n" +
                                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                                "pos.z*=0.001;\n" +
                                "float uvx=hlv_texcoord.x*target_fix.x;\n" +
                                "float uvy=hlv_texcoord.y*target_fix.y;\n" +
                                "gl_Position=pos;\n" +
                                "hlf_texcoord=vec2(uvx,uvy);\n" +
                                "}\n",
                "uniform float aspect;" +
                                "void main(){\n" +
                                "    vec2 uv = hlf_texcoord;\n" +
                                "    //用位移后的纹理坐标计算相应的角度\n" +
                                "    vec2 tex = uv;\n" +
                                "    tex = tex - 0.5;\n" +
                                "    if(aspect < 1.0)\n" +
                                "        tex.x = tex.x * aspect;\n" +
                                "    else\n" +
                                "        tex.y = tex.y / aspect;\n" +
                                "    //对角度进行变换，旋转180度\n" +
                                "    tex.x = tex.x * cos(3.14159) - tex.y * sin(3.14159);\n" +
                                "    tex.y = tex.x * sin(3.14159) + tex.y * cos(3.14159);\n" +
                                "    //计算相应的角度\n" +
                                "    float pix_angle = atan(tex.x, tex.y);\n" +
                                "    //将角度-pi~pi映射到0~1\n" +
                                "    float normal_angle = (pix_angle + 3.14159 ) / (2.0 * 3.14159);\n" +
                                "    //渐变偏移量\n" +
                                "    float fade_offset = time / duration;\n" +
                                "    //effect\n" +
                                "    float effect_start = normal_angle + 1.0 / 144.0 - fade_offset;\n" +
                                "    //effect scale\n" +
                                "    effect_start = effect_start * 144.0;\n" +
                                "    //hl_images[0], hl_iamges[1] sample\n" +
                                "    vec4 color1 = texture2D(hl_images[0], uv);\n" +
                                "    vec4 color2 = texture2D(hl_images[1], uv);\n" +
                                "    vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n" +
                                "    if(effect_start <= 0.0)\n" +
                                "        color = color2;\n" +
                                "    else if(effect_start >= 1.0)\n" +
                                "        color = color1;\n" +
                                "    else\n" +
                                "        color = mix(color2, color1, effect_start);\n" +
                                "    gl_FragColor = color;\n" +
                                "}\n");
        texture = new TextureRenderer();
    }

    @Override
    protected void render(float time) {
        this.program.activate();
        // The shader's duration uniform is fed from the inherited progress field, so the wipe's
        // speed follows that value.
        this.program.setDuration(this.progress);
        this.program.setTime(time);
        this.program.setFxFrame(0, this.slots[0]);
        this.program.setFxFrame(1, this.slots[1]);
        // The shader needs this for its aspect branch: below 1.0 the x offset is scaled by it,
        // otherwise the y offset is divided by it, before the angle is taken.
        this.program.setFloat("aspect", FxRenderer.aspectRatio);
        // Drawing must happen while the program is still active, so deactivate comes only after
        // it.
        this.quad.draw();
        this.program.deactivate();
    }

    @Override
    public void setFloatParam(String name, float value) {
        
    }

    @Override
    public void setStringParam(String name, String value) {
        
    }
}
