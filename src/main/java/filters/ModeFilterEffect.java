/*
 * Applies a mode filter to one frame. For each pixel the shader takes a 5 by 5 neighbourhood of
 * samples and sorts each sample into one of 7 brightness levels. It outputs the average colour of
 * the samples in the most populated level. Neighbouring pixels that share a dominant level end up
 * with similar colours, so fine detail merges into flatter patches. render binds the frame to unit
 * 0 and draws the quad.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class ModeFilterEffect extends Effect {
	ShaderProgram shaderProgram = null;
	FloatPair quad = null;
	TextureRenderer inputTexture = null;
	TextureRenderer spareTexture = null;
	
	public ModeFilterEffect() {
		index = 0;
		quad = new FloatPair((float) 2.0, (float) 2.0);
        
        // filterOffset is (5-1)/2 = 2, so filterX and filterY each run from -2 to 2, giving 25
        // samples spaced 0.003 apart in texture units. That spacing is fixed and does not depend
        // on the target size. A sample's level is the mean of r, g and b scaled to 0..6 and
        // rounded. For example, (0.9+0.6+0.3)/3 = 0.6, times 6 is 3.6, and floor(3.6+0.5) gives
        // bin 3. Each bin counts its samples and sums their colours. maxIndex moves only when a
        // bin's count strictly exceeds the best so far, so on a tie the bin that reached the top
        // count first is kept. Because every pixel counts at least one sample, maxIntensity is at
        // least 1 and the final division never divides by zero. The bin's mean colour is clamped
        // to 0..1 and alpha is set to 1.
        String fragmentShader = ""
                +"void main(){\n"
                +"\n"
                +"\t//parameter\n"
                +"\tconst int levels = 7;\n"
                +"\tconst int filterSize = 5;\n"
                +"\t\n"
                +"\t//\n"
                +"\tconst int newLevels = levels - 1;\n"
                +"\t\n"
                +"\tint filterOffset = (filterSize - 1) / 2;\n"
                +"\tint currentIntensity = 0;\n"
                +"\tint maxIntensity = 0;\n"
                +"\tint maxIndex = 0;\n"
                +"\t\n"
                +"\tfloat blue = 0.0;\n"
                +"\tfloat green = 0.0;\n"
                +"\tfloat red = 0.0;\n"
                +"\tvec3 resultRGB = vec3(0.0, 0.0, 0.0);\n"
                +"\t\n"
                +"\t//vec2 position = screenPosition;\n"
                +"\tvec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"
                +"\tvec2 uv = hlf_texcoord;\n"
                +"\tvec2 uv_offset = vec2(0.5, 0.0);\n"
                +"\t\n"
                +"\tfloat filterOffset_f = float(filterOffset);\n"
                +"\t\n"
                +"/*\tif(uv.x < filterOffset_f / float(hl_target_size.x) \n"
                +"\t\t|| uv.x > 1.0 - filterOffset_f / float(hl_target_size.x)\n"
                +"\t\t|| uv.y < filterOffset_f / float(hl_target_size.y) \n"
                +"\t\t|| uv.y > 1.0 - filterOffset_f / float(hl_target_size.y)){\n"
                +"\t\t\t//gl_FragColor = vec4(\n"
                +"\t\t\treturn;\n"
                +"\t\t}*/\n"
                +"\t\n"
                +"\tint intensityBin[newLevels + 1];\n"
                +"\tvec3 rgbBin[newLevels + 1];\n"
                +"\tfor(int i = 0; i < newLevels + 1; i++){\n"
                +"\t\tintensityBin[i] = 0;\n"
                +"\t\trgbBin[i] = vec3(0.0, 0.0, 0.0);\n"
                +"\t}\n"
                +"\t\n"
                +"\tfloat dx = 0.003;\n"
                +"\tfloat dy = 0.003;\n"
                +"\t\n"
                +"\tfor(int filterY = -filterOffset; filterY <= filterOffset; filterY++){\n"
                +"\t\tfor(int filterX = -filterOffset; filterX <= filterOffset; filterX++){\n"
                +"\t\t\t\n"
                +"\t\t\tuv_offset.x = uv.x + float(filterX) * dx;\n"
                +"\t\t\tuv_offset.y = uv.y + float(filterY) * dy;\n"
                +"\t\t\t\n"
                +"\t\t\tcolor = texture2D(hl_images[0], uv_offset);\n"
                +"\t\t\t\n"
                +"\t\t\tcurrentIntensity = int(floor((color.r + color.g + color.b) / 3.0 * float(newLevels) + 0.5));\n"
                +"\t\t\t\n"
                +"\t\t\tintensityBin[currentIntensity] += 1;\n"
                +"\t\t\trgbBin[currentIntensity] += color.rgb;\n"
                +"\t\t\t\n"
                +"\t\t\tif(intensityBin[currentIntensity] > maxIntensity){\n"
                +"\t\t\t\tmaxIntensity = intensityBin[currentIntensity];\n"
                +"\t\t\t\tmaxIndex = currentIntensity;\n"
                +"\t\t\t}\n"
                +"\t\t}\n"
                +"\t}\n"
                +"\t\n"
                +"\tfloat maxIntensity_f = float(maxIntensity);\n"
                +"\n"
                +"\tresultRGB = vec3(rgbBin[maxIndex] / maxIntensity_f);\n"
                +"\t\n"
                +"\tvec4 resultColor = vec4(0.0, 0.0, 0.0, 1.0);\n"
                +"\t\n"
                +"\tresultColor.rgb = clamp(resultRGB, 0.0, 1.0);\n"
                +"\tresultColor.a = 1.0;\n"
                +"\t\n"
                +"\tgl_FragColor = resultColor;\n"
                +"}\n";
        
        shaderProgram = new ShaderProgram("", fragmentShader);
        
        inputTexture = new TextureRenderer();
		spareTexture = new TextureRenderer();
	}

	@Override
	protected void render(float time) {
		// The shader samples only hl_images[0], so the frame bound to unit 0 is its whole input.
		shaderProgram.activate();
		shaderProgram.setDuration(progress);
		shaderProgram.setTime(time);
		shaderProgram.setFxFrame(0, slots[0]);
		quad.draw();
		shaderProgram.deactivate();
	}

	@Override
	public void setFloatParam(String name, float value) {		
	}

    @Override
    public void setStringParam(String name, String value) {

    }
}
