/*
 * Turns the input frame into a pencil-style sketch. A fragment shader compares each pixel's grey
 * level with a Gaussian blur of the inverted grey around it. Near-white results are painted in a
 * fixed paper colour and darker ones as scaled grey strokes. The constructor builds the program
 * once, and render binds input slot 0, draws the full-frame quad and unbinds. No parameters are
 * read.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class SketchFilter extends Effect {
    ShaderProgram shader = null;
    FloatPair quad = null;
    TextureRenderer auxTextureA = null;
    TextureRenderer auxTextureB = null;


    /**
     * In a flat area b is about 255 - a, so temp ends near 255 and passes the 205 cutoff, which
     * gives the paper colour (223, 202, 166)/255. For example, a = 204 and b = 51 give 204 + 50.75
     * = 254.75, which is about 254 after the power step. At an edge with a = 50, where brighter
     * neighbours give b = 100, temp is 82.05. The power step turns that into about 2.7, so the
     * stroke is 2.7/255 × 0.625 ≈ 0.007, almost black. Alpha stays that of the source.
     */
    public SketchFilter() {
        index = 0;

        quad = new FloatPair(2.0f, 2.0f);

        // The sample spacing grows with the target: 3 pixels when both sides exceed 720, 2 when
        // both exceed 480, and 1 otherwise. A 720x1280 target fails the first test on its width
        // and gets 2. The 3x3 taps use 1-2-1 weights, totalling 16, on inverted grey, and the
        // centre reuses the grey of the first sample. With a = grey×255 and b = that blur×255,
        // temp = a + a·b/(256 - b), then temp⁴/255³. The 256 keeps the divisor at 1 or more even
        // when b is 255.
        shader = new ShaderProgram(
                ""
        , "uniform sampler2D hltex1;\n" +
                "uniform sampler2D hltex2;\n" +
                "void main(){\n" +
                "float gray1, gray2, gray3;\n" +
                "float gray4, gray, gray6;\n" +
                "float gray7, gray8, gray9;\n" +
                "float inversegray1, inversegray2, inversegray3;\n" +
                "float inversegray4, inversegray, inversegray6;\n" +
                "float inversegray7, inversegray8, inversegray9;\n" +
                "vec3 sample1, sample2, sample3;\n" +
                "vec3 sample4, sample, sample6;\n" +
                "vec3 sample7, sample8, sample9;\n" +
                "float sum;\n" +
                "float guass_blur;\n" +
                "float temp;\n" +
                "float ex;\n" +
                "float ex1;\n" +
                "vec3  output_color;\n" +
                "float a, b;\n" +
                "float dx ;\n" +
                "float dy ;\n" +
                "float width;\n" +
                "float height;\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n" +
                "vec3 color1;\n" +
                "const vec3 colorBackgnd = vec3(223.0/255.0, 202.0/255.0, 166.0/255.0);\n" +
                "color = texture2D(hl_images[0], uv);\n" +
                "color1=color.rgb;\n" +
                "gray = dot(color1, vec3(0.299, 0.587, 0.114));\n" +
                "inversegray = 1.0 - gray;\n" +
                "width=hl_target_size.x;\n" +
                "height=hl_target_size.y;\n" +
                "if(width > 720.0 && height>720.0){\n" +
                "dx = 3.0/(hl_target_size.x);\n" +
                "dy = 3.0/(hl_target_size.y);\n" +
                "}\n" +
                "else if(width > 480.0 && height >480.0){\n" +
                "dx = 2.0/(hl_target_size.x);\n" +
                "dy = 2.0/(hl_target_size.y);\n" +
                "}\n" +
                "else{\n" +
                "dx = 1.0/(hl_target_size.x);\n" +
                "dy = 1.0/(hl_target_size.y);\n" +
                "}\n" +
                "vec2 s[9];\n" +
                "s[0]=vec2(-dx,-dy);\n" +
                "s[1]=vec2(-dx,0);\n" +
                "s[2]=vec2(-dx,dy);\n" +
                "s[3]=vec2(0,-dy);\n" +
                "s[4]=vec2(0,0);\n" +
                "s[5]=vec2(0,dy);\n" +
                "s[6]=vec2(dx,-dy);\n" +
                "s[7]=vec2(dx,0);\n" +
                "s[8]=vec2(dx,dy);\n" +
                "sample1 = texture2D(hl_images[0],(uv+s[0])).rgb;\n" +
                "gray1 = dot(sample1, vec3(0.299, 0.587, 0.114));\n" +
                "inversegray1 = 1.0 - gray1;\n" +
                "sample2 = texture2D(hl_images[0],(uv+s[1])).rgb;\n" +
                "gray2 = dot(sample2, vec3(0.299, 0.587, 0.114));\n" +
                "inversegray2 = 1.0 - gray2;\n" +
                "sample3 = texture2D(hl_images[0],(uv+s[2])).rgb;\n" +
                "gray3 = dot(sample3, vec3(0.299, 0.587, 0.114));\n" +
                "inversegray3 = 1.0 - gray3;\n" +
                "sample4 = texture2D(hl_images[0],(uv+s[3])).rgb;\n" +
                "gray4 = dot(sample4, vec3(0.299, 0.587, 0.114));\n" +
                "inversegray4 = 1.0 - gray4;\n" +
                "sample6 = texture2D(hl_images[0],(uv+s[5])).rgb;\n" +
                "gray6 = dot(sample6, vec3(0.299, 0.587, 0.114));\n" +
                "inversegray6 = 1.0 - gray6;\n" +
                "sample7 = texture2D(hl_images[0],(uv+s[6])).rgb;\n" +
                "gray7 = dot(sample7, vec3(0.299, 0.587, 0.114));\n" +
                "inversegray7 = 1.0 - gray7;\n" +
                "sample8 = texture2D(hl_images[0],(uv+s[7])).rgb;\n" +
                "gray8 = dot(sample8, vec3(0.299, 0.587, 0.114));\n" +
                "inversegray8 = 1.0 - gray8;\n" +
                "sample9 = texture2D(hl_images[0],(uv+s[8])).rgb;\n" +
                "gray9 = dot(sample9, vec3(0.299, 0.587, 0.114));\n" +
                "inversegray9 = 1.0 - gray9;\n" +
                "sum = inversegray1 + 2.0*inversegray2 + inversegray3 +\n" +
                "2.0*inversegray4 + 4.0*inversegray + 2.0*inversegray6 +\n" +
                "inversegray7 + 2.0*inversegray8 + inversegray9;\n" +
                "guass_blur = sum /16.0;\n" +
                "b = guass_blur *255.0;\n" +
                "a = gray *255.0;\n" +
                "temp = a*b;\n" +
                "temp = temp/(256.0-b);\n" +
                "temp = a+temp;\n" +
                "ex = temp*temp;\n" +
                "ex = ex/255.0;\n" +
                "ex = ex/255.0;\n" +
                "ex = ex*temp;\n" +
                "ex = ex/255.0;\n" +
                "temp = temp *ex;\n" +
                "if(temp > 205.0){\n" +
                "output_color = colorBackgnd;\n" +
                "}\n" +
                "else{\n" +
                "temp = temp/255.0;\n" +
                "output_color = vec3(temp*0.625, temp*0.625, temp*0.625);\n" +
                "}\n" +
                "color.rgb=output_color;\n" +
                "gl_FragColor = color;\n" +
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

        // The input frame in slot 0 is the only texture the sketch shader samples.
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
