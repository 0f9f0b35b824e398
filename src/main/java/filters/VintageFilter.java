/*
 * Gives the current clip a faded, warm look. The shader raises the red and blue floors and
 * multiplies by a fixed color. It then cuts saturation in HSV space, spreads the channels again
 * with a luma-based saturation matrix, and repeats the color multiply. There are no parameters,
 * render binds only the clip to image 0, and alpha is kept from the source.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class VintageFilter extends Effect{

    ShaderProgram program = null;
    FloatPair quad = null;

    TextureRenderer inputTexture = null;
    TextureRenderer secondTexture = null;

    public VintageFilter(){
        super();
        index = 0;
        quad = new FloatPair(2.0f, 2.0f);

        // rgbToHsv returns hue in the range 0 to 1, built from six sectors scaled by 0.166667 and
        // wrapped when negative. It returns saturation as delta/max and value as the max. hsvToRgb
        // treats hue 1.0 as 0, multiplies by 6 and picks the sector from its floor. saturation()
        // builds a column-major mat3, so with sat 0.65 each output channel is 1.65 × channel −
        // 0.65 × luma, pushing channels away from luminosity. In main, a red channel of 0 first
        // rises to 0.157. The HSV step then keeps 55% of the saturation before the matrix and the
        // second multiply.
        program = new ShaderProgram(""
                , "uniform sampler2D hltex1;\n" +
                "uniform sampler2D hltex2;\n" +
                "vec3 rgbToHsv(vec3 color) {\n" +
                "vec3 hsv;\n" +
                "float mmin = min(color.r, min(color.g, color.b));\n" +
                "float mmax = max(color.r, max(color.g, color.b));\n" +
                "float delta = mmax - mmin;\n" +
                "hsv.z = mmax;\n" +
                "hsv.y = delta / mmax;\n" +
                "if (color.r == mmax) {\n" +
                "hsv.x = (color.g - color.b) / delta;\n" +
                "} else if (color.g == mmax) {\n" +
                "hsv.x = 2.0 + (color.b - color.r) / delta;\n" +
                "} else {\n" +
                "hsv.x = 4.0 + (color.r - color.g) / delta;\n" +
                "}\n" +
                "hsv.x *= 0.166667;\n" +
                "if (hsv.x < 0.0) {\n" +
                "hsv.x += 1.0;\n" +
                "}\n" +
                "return hsv;\n" +
                "}\n" +
                "vec3 hsvToRgb(vec3 hsv) {\n" +
                "vec3 rgbvec =vec3(1.0,1.0,1.0);\n" +
                "if (hsv.y == 0.0) {\n" +
                "rgbvec = vec3(hsv.z);\n" +
                "}\n" +
                "else {\n" +
                "float i;\n" +
                "float aa, bb, cc, f;\n" +
                "float h = hsv.x;\n" +
                "float s = hsv.y;\n" +
                "float b = hsv.z;\n" +
                "if (h == 1.0) {\n" +
                "h = 0.0;\n" +
                "}\n" +
                "h *= 6.0;\n" +
                "i = floor(h);\n" +
                "f = h - i;\n" +
                "aa = b * (1.0 - s);\n" +
                "bb = b * (1.0 - (s * f));\n" +
                "cc = b * (1.0 - (s * (1.0 - f)));\n" +
                "if (i == 0.0) { \n" +
                "return vec3(b, cc, aa);\n" +
                "}\n" +
                "if (i == 1.0) { \n" +
                "return vec3(bb, b, aa);\n" +
                "}\n" +
                "if (i == 2.0) { \n" +
                "return vec3(aa, b, cc);\n" +
                "}\n" +
                "if (i == 3.0) { \n" +
                "return vec3(aa, bb, b);\n" +
                "}\n" +
                "if (i == 4.0) {\n" +
                "return vec3(cc, aa, b);\n" +
                "}\n" +
                "if (i == 5.0) {\n" +
                "return vec3(b, aa, bb);\n" +
                "}\n" +
                "}\n" +
                "return rgbvec;\n" +
                "}\n" +
                "vec3 saturation(vec3 color, float sat) {\n" +
                "const float lumaR = 0.212671;\n" +
                "const float lumaG = 0.715160;\n" +
                "const float lumaB = 0.072169;\n" +
                "float v = sat + 1.0;\n" +
                "float i = 1.0 - v;\n" +
                "float r = i * lumaR;\n" +
                "float g = i * lumaG;\n" +
                "float b = i * lumaB;\n" +
                "mat3 mat = mat3(r + v, r, r, g, g + v, g, b, b, b + v);\n" +
                "return mat * color;\n" +
                "}\n" +
                "void main(){\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 color = vec4(1, 1, 1, 1);\n" +
                "vec3 color1;\n" +
                "color = texture2D(hl_images[0], uv);\n" +
                "color1.r = color.r * 0.843 + 0.157;\n" +
                "color1.b = color.b * 0.882 + 0.118;\n" +
                "color1.g = color.g;\n" +
                "color1 *= vec3(1.0, 0.891, 0.733);\n" +
                "vec3 hsv = rgbToHsv(color1);\n" +
                "hsv.y = hsv.y * 0.55;\n" +
                "color1 = hsvToRgb(hsv);\n" +
                "color1 = saturation(color1, 0.65);\n" +
                "color1 *= vec3(1.0, 0.891, 0.733);\n" +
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

        // Progress is sent as the duration, although this fragment shader reads neither duration
        // nor time.
        program.setDuration(this.progress);
        program.setTime(time);

        program.setFxFrame(0, slots[0]);

        quad.draw();
        program.deactivate();
    }
}
