/*
 * Renders slot 0 as coloured scanlines in one shader pass. Each pixel row keeps a single colour
 * channel, chosen by the row's place in a group of four, averaged over that group.
 */
package filters;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

/**
 * Old TV filter shader effect.
 * This class works with index = 0.
 */
public class OldTvFilter extends Effect {
	
	ShaderProgram shaderProgram = null;
	FloatPair  quadMesh = null;

	TextureRenderer bufferA = null;
	TextureRenderer bufferB = null;

	public OldTvFilter(){
		index = 0;
		quadMesh = new FloatPair(2.0f, 2.0f);
		// tex.y is scaled to 1000 rows, and pos_mod = row mod 4 picks the output: 0 gives black, 1
		// blue, 2 green and 3 red, each with the original alpha. For example, y = 0.4567 gives row
		// 456 and pos_mod 0, a black line. The four averaged taps start at tex minus pos_mod/1000,
		// subtracted from both x and y, and step in y by 1/1000.
		shaderProgram = new ShaderProgram("",

				"vec4 oldTVFilter(sampler2D s1, vec2 tex){\n"+
				"\tfloat colorx = 0.0;\n"+
				"\tfloat colory = 0.0;\n"+
				"\tfloat colorz = 0.0;\n"+
				"\tfloat sampleDis = 0.001;\n"+
				"\tvec4 tempColor = vec4(0.0, 0.0, 0.0, 0.0);\n"+
				"\t\n"+
				"\tint totalNum = 1000;\n"+
				"\tint dis = 4;\n"+
				"\tfloat tempIndex = tex.y * float(totalNum);\n"+
				"\tint index = int(tempIndex);\n"+
				"\t\n"+
				"\tint pos = index / dis;//0\n"+
				"\tint pos_mod = index - pos * dis;//1:0\n"+
				"\t//textureCoordinates.y = float(pos * dis) / float(totalNum);\n"+
				"\n"+
				"\tfor(int i = 0; i < dis; i++){\n"+
				"\t\tvec2 texuv = tex.xy - float(pos_mod) / float(totalNum) + vec2(0.0, float(i) / float(totalNum));\n"+
				"\t\ttempColor += texture2D(s1, texuv);\n"+
				"\t}\n"+
				"\t\n"+
				"\ttempColor = tempColor / float(dis);\n"+
				"\t\n"+
				"\tvec4 originColor = texture2D(s1, tex);\n"+
				"\t\n"+
				"\tif(pos_mod == 0){\n"+
				"\t\treturn vec4(0.0, 0.0, 0.0, originColor.a);\n"+
				"\t}else if(pos_mod == 1){\n"+
				"\t\treturn vec4(0.0, 0.0, tempColor.b, originColor.a);\n"+
				"\t}else if(pos_mod == 2){\n"+
				"\t\treturn vec4(0.0, tempColor.g, 0.0, originColor.a);\n"+
				"\t}else if(pos_mod == 3){\n"+
				"\t\treturn vec4(tempColor.r, 0.0, 0.0, originColor.a);\n"+
				"\t}\n"+
				"}\n"+
				"\n"+
				"void main(){\n"+
				"\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"+
				"\tgl_FragColor = oldTVFilter(hl_images[0], textureCoordinates);\n"+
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

		// Only slot 0 is bound, and the shader samples nothing but hl_images[0].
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
