package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

/**
 * Grayscale filter example
 */
public class GrayscaleFilter extends Effect {

    /**
     * Shader Program
     */
    ShaderProgram program = null;

    /**
     * Canvas quad
     */
    FloatPair quad = null;

    /**
     * Auxiliary textures
     */
    TextureRenderer auxTexture1 = null;
    TextureRenderer auxTexture2 = null;

    /**
     * Constructor. Initializes the effect.
     */
    public GrayscaleFilter() {

        index = 0;

        // Use a FloatPair canvas
        quad = new FloatPair(2.0f, 2.0f);

        //
        // Create a customized ShaderProgram
        //

        // Custom fragment shader: converts the input to grayscale
        String fragmentHeader = "";
        // Only fragment main is supplied; ShaderProgram is expected to declare hl_images and
        // hlf_texcoord. Luma weights 0.299/0.587/0.114 sum to 1, so white stays white and alpha is
        // kept.
        String fragmentMain =
                        "uniform sampler2D hltex1;\n"+
                        "uniform sampler2D hltex2;\n"+
                        "void main(){\n"
                        +"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                        +"vec4 color = vec4(1, 1, 1, 1);\n"
                        +"vec3 color1;\n"
                        +"color = texture2D(hl_images[0], uv);\n"
                        +"color1=color.rgb;\n"
                        +"float luma = dot(color1, vec3(0.299, 0.587, 0.114));\n"
                        +"color.rgb=vec3(luma,luma,luma);\n"
                        +"gl_FragColor = color;\n}\n";
          // Initialize ShaderProgram
        program = new ShaderProgram(fragmentHeader, fragmentMain);

        // Create renderers
        auxTexture1 = new TextureRenderer();
        auxTexture2 = new TextureRenderer();
    }

    /**
     * Render method. Applies the effect to the current frame.
     *
     * @param time timeline time of the current frame
     */
    @Override
    protected void render(float time) {
        // Activate this filter
        program.activate();

        // Set global effect parameters
        program.setDuration(progress);
        program.setTime(time);

        // Apply previous effect results
        program.setFxFrame(0,slots[0]);

        // Draw this full screen
        quad.draw();

        // Deactivate this filter
        program.deactivate();
    }

    // No float params
    @Override
    public void setFloatParam(String paramName, float paramValue) {

    }

    // No string params
    @Override
    public void setStringParam(String paramName, String paramValue) {

    }
}
