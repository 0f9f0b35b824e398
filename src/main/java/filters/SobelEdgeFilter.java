/*
 * Finds edges in slot 0 with horizontal and vertical Sobel kernels and adds them onto the source
 * image in one shader pass. main weights the edge result by 0.7 and the source by 0.85, sampling
 * both from slot 0 with tap offsets of 0.001.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

/**
 * Sobel edge-detection effect. The detected edges are added onto the original image.
 */
public class SobelEdgeFilter extends Effect {
	
	ShaderProgram shaderProgram = null;
	FloatPair  quadMesh = null;
	TextureRenderer bufferA = null;
	TextureRenderer bufferB = null;

	/**
	 * Kernel weights are indexed (i+1)*3 + (j+1), so SOBEL_H reacts to change along y and SOBEL_V
	 * to change along x. The two sums combine per channel, alpha included, as sqrt(h^2 + v^2)/1.8.
	 * A step from 0 to 1 across x gives v = 1+2+1 = 4 and h = 0, so each channel reaches about
	 * 2.22. Under uniform alpha both alpha sums are 0, so output alpha is 0.85*a.
	 */
	public SobelEdgeFilter(){
		index = 0;
		quadMesh = new FloatPair(2.0f, 2.0f);
		// The inner loop offsets x by the column index j and y by the row index i, so the taps
		// cover the 3x3 neighbourhood; offsets leaving 0..1 fall back to the centre
		// coordinate.
		shaderProgram = new ShaderProgram("",
				
				"vec4 edgeDete(sampler2D s, vec2 uv, float offset_x, float offset_y){\n"+
				"\tfloat SOBEL_V[9];\n"+
				"\tSOBEL_V[0] = -1.0;\n"+
				"\tSOBEL_V[1] = 0.0;\n"+
				"\tSOBEL_V[2] = 1.0;\n"+
				"\tSOBEL_V[3] = -2.0;\n"+
				"\tSOBEL_V[4] = 0.0;\n"+
				"\tSOBEL_V[5] = 2.0;\n"+
				"\tSOBEL_V[6] = -1.0;\n"+
				"\tSOBEL_V[7] = 0.0;\n"+
				"\tSOBEL_V[8] = 1.0;\n"+
				"\n"+
				"\tfloat SOBEL_H[9];\n"+
				"\tSOBEL_H[0] = -1.0;\n"+
				"\tSOBEL_H[1] = -2.0;\n"+
				"\tSOBEL_H[2] = -1.0;\n"+
				"\tSOBEL_H[3] = 0.0;\n"+
				"\tSOBEL_H[4] = 0.0;\n"+
				"\tSOBEL_H[5] = 0.0;\n"+
				"\tSOBEL_H[6] = 1.0;\n"+
				"\tSOBEL_H[7] = 2.0;\n"+
				"\tSOBEL_H[8] = 1.0;\n"+
				"\t\n"+
				"\tvec4 theColor;\n"+
				"\tfloat littleOffset_width = offset_x;\n"+
				"\tfloat littleOffset_height = offset_y;\n"+
				"\t\n"+
				"\tvec4 colorh = vec4(0.0, 0.0, 0.0, 0.0);\n"+
				"\tvec4 colorv = vec4(0.0, 0.0, 0.0, 0.0);\n"+
				"\t\n"+
				"\tfor(int i = -1; i <= 1; i++){\n"+
				"\t\tfor(int j = -1; j <= 1; j++){\n"+
				"\t\t\tfloat tex_x;\n"+
				"\t\t\tfloat tex_y;\n"+
				"\t\t\tif(uv.x + littleOffset_width * float(j) < 0.0 || \n"+
				"\t\t\t\tuv.x + littleOffset_width * float(j) > 1.0){\n"+
				"\t\t\t\ttex_x = uv.x;\n"+
				"\t\t\t}else{\n"+
				"\t\t\t\ttex_x = uv.x + littleOffset_width * float(j);\n"+
				"\t\t\t}\n"+
				"\t\t\tif(uv.y + littleOffset_height * float(i) < 0.0 || \n"+
				"\t\t\t\tuv.y + littleOffset_height * float(i) > 1.0){\n"+
				"\t\t\t\ttex_y = uv.y;\n"+
				"\t\t\t}else{\n"+
				"\t\t\t\ttex_y = uv.y + littleOffset_height * float(i);\n"+
				"\t\t\t}\n"+
				"\t\t\t\n"+
				"\t\t\ttheColor = texture2D(s, vec2(tex_x, tex_y));\n"+
				"\t\t\t\n"+
				"\t\t\tfloat h = SOBEL_H[(i + 1) * 3 + j + 1];\n"+
				"\t\t\tfloat v = SOBEL_V[(i + 1) * 3 + j + 1];\n"+
				"\t\t\t\n"+
				"\t\t\tcolorh += h * theColor;\n"+
				"\t\t\tcolorv += v * theColor;\n"+
				"\t\t}\n"+
				"\t}\n"+
				"\tvec4 resultColor = sqrt(colorh * colorh + colorv * colorv) / 1.8;\n"+
				"\tclamp(resultColor, 0.0, 1.0);\n"+
				"\treturn resultColor;\n"+
				"}\n"+
				"\n"+
				"void main(){\n"+
				"\tvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				"\t\n"+
				"\tvec4 edgeColor = vec4(0.0, 0.0, 0.0, 0.0);\n"+
				"\t\n"+
				"\tedgeColor = edgeDete(hl_images[0], uv, 0.001, 0.001);\n"+
				"\t\n"+
				"\tvec4 originColor = texture2D(hl_images[0], uv);\n"+
				"\t\n"+
				"\tgl_FragColor = edgeColor * 0.7 + originColor * 0.85;\n"+
				"}\n"
				);
		bufferA = new TextureRenderer();
		bufferB = new TextureRenderer();
	}

	@Override
	protected void render(float time){
		shaderProgram.activate();

		shaderProgram.setDuration(progress);
		shaderProgram.setTime(time);

		// Only slot 0 is bound; edgeDete and main both read it through hl_images[0].
		shaderProgram.setFxFrame(0, slots[0]);

		quadMesh.draw();
		shaderProgram.deactivate();
	}

	@Override
	public void setFloatParam(String property, float arg) {

	}

	@Override
	public void setStringParam(String property, String arg) {

	}
}
