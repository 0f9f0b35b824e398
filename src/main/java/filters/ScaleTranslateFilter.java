/*
 * Pans and zooms the frame in slot 0 by moving texture coordinates in the vertex shader; the
 * fragment shader only samples at the moved coordinate. setFloatParam stores four named values in
 * fields. Each render call sends them as the texScale and texTrans uniforms together with time and
 * duration. After each render the scale fields return to zero while the translation fields keep
 * their values, so a scale must be set again before every render that should zoom.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;

public class ScaleTranslateFilter extends Effect
{
    FloatPair quad=new FloatPair(2.0f, 2.0f);
    ShaderProgram program;

    public ScaleTranslateFilter() {
        super();

        program = new ShaderProgram();

        // With f = time/duration, a positive texScale.x shrinks the sampled window by 1 -
        // f*texScale, zooming in over time. For texScale 0.2 at f 0.5, uv 1.0 maps to 0.5*0.9 +
        // 0.5 = 0.95. A negative value uses 1 + (1-f)*texScale, so the zoom is strongest at the
        // start. For texTrans (0.2, 0), the window first shrinks by 0.8 to 0.1..0.9 and then
        // shifts by 0.1 - f*0.2. It therefore moves from 0.2..1.0 at f 0 to 0.0..0.8 at f 1 and
        // stays inside the texture.
        String vertex =  "#version 100\n" +
                "precision mediump float;\n" +
                "attribute vec3 hlv_position;\n" +
                "attribute vec2 hlv_texcoord;\n" +
                "uniform mat4 projectionMat;\n" +
                "uniform float time;\n" +
                "uniform float duration;\n" +
                "uniform vec2 target_fix;\n" +
                "uniform vec2 hl_target_size;\n" +
                "varying vec2 hlf_texcoord;\n" +
                "\n" +
                "//added uniform variables\n" +
                "uniform vec2 texScale;\n" +
                "uniform vec2 texRotate;\n" +
                "uniform vec2 texTrans;\n" +
                "\n" +
                "void main(){\n" +
                "\t\n" +
                "\tvec4 pos = vec4(hlv_position, 1.0);\n" +
                "\tpos.z *= 0.001;\n" +
                "\tvec2 uv = hlv_texcoord * target_fix;\n" +
                "\t\n" +
                "\t//to scale\n" +
                "\tfloat scaleOffsetFactor = time / duration;\n" +
                "\t\n" +
                "\t//缩放：\n" +
                "\t//这里因为是使用等比例缩放，因此只判断了一个\n" +
                "\tif(texScale.x > 0.0)\n" +
                "\t\tuv = (uv - 0.5) * (1.0 + scaleOffsetFactor * (-texScale)) + 0.5;\n" +
                "\telse if(texScale.x < 0.0)\n" +
                "\t\tuv = (uv - 0.5) * (1.0 + (1.0 - scaleOffsetFactor) * (texScale)) + 0.5;\n" +
                "\t\n" +
                "\t//平移：需要先放大再平移，否则就出现黑边吧...\n" +
                "\t//uv = (uv - 0.5) * (1.0 + texTrans) + 0.5 - texTrans / 2.0 + scaleOffsetFactor * texTrans;\n" +
                "\tvec2 scaleForTrans = vec2(0.0, 0.0);\n" +
                "\tif(texTrans.x != 0.0)\n" +
                "\t\tscaleForTrans = vec2(texTrans.x, texTrans.x);\n" +
                "\telse if(texTrans.y != 0.0)\n" +
                "\t\tscaleForTrans = vec2(texTrans.y, texTrans.y);\n" +
                "\t\n" +
                "\t//步骤1:uv进行放大\n" +
                "\tuv = (uv - 0.5) * (1.0 - abs(scaleForTrans)) + 0.5;\n" +
                "\t//步骤2:uv进行平移\n" +
                "\tuv = uv + texTrans / 2.0 + scaleOffsetFactor * (-texTrans);\n" +
                "\t\n" +
                "\tgl_Position = pos;\n" +
                "\thlf_texcoord = uv;\n" +
                "}\n";

        // Declares the same uniforms as the vertex stage but only samples hl_images[0] at the
        // coordinate the vertex stage produced.
        String fragment =  "#version 100\n" +
                "precision mediump float;\n" +
                "varying vec2 hlf_texcoord;\n" +
                "uniform sampler2D hl_images[4];\n" +
                "uniform float time;\n" +
                "uniform float duration;\n" +
                "uniform vec2 hl_target_size;\n" +
                "uniform vec2 target_fix;\n" +
                "\n" +
                "//added uniform variables\n" +
                "uniform vec2 texScale;\n" +
                "uniform vec2 texRotate;\n" +
                "uniform vec2 texTrans;\n" +
                "\n" +
                "void main(){\n" +
                "\tvec2 uv = hlf_texcoord;\n" +
                "\tgl_FragColor = texture2D(hl_images[0], uv);\n" +
                "}\n";

        program.setVertexSource(vertex);
        program.setFragmentSource(fragment);
    }

    @Override protected void render(float time) {
        program.activate();
        program.setDuration(progress);
        program.setTime(time);
        // Sends whatever values the most recent setFloatParam calls left in the fields; zero
        // disables the matching effect in the shader.
        program.setFloat2("texScale", scaleX, scaleY);
        program.setFloat2("texTrans", translateX, translateY);
        //执行完之后，恢复为默认值
        scaleX = 0.0f;
        scaleY = 0.0f;

        program.setFxFrame(0, slots[0]);
        quad.draw();
        program.deactivate();

    }

    /**
     * Zero means no pan; these keep their value across renders until set again.
     */
    float translateX = 0.0f, translateY = 0.0f;
    float scaleX = 0.0f, scaleY = 0.0f;
    private boolean initialized3 = false;



    /**
     * Unknown names are ignored. Because each literal is the receiver of equals, a null name
     * simply matches none of them.
     */
    @Override
    public void setFloatParam(String name, float value) {
        // The names are compared by content, so any string with the same text as these literals
        // matches.
        if ( "texTransX".equals(name) )
            translateX = value;
        else if ( "texTransY".equals(name) )
            translateY = value;
        else if ( "texScaleX".equals(name) )
            scaleX = value;
        else if ( "texScaleY".equals(name) )
            scaleY = value;
    }

    @Override
    public void setStringParam(String name, String value) {

    }
}
