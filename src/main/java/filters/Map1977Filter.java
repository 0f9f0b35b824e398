/*
 * Remaps each colour channel of slot 0 through a colour-map image decoded from a drawable resource
 * and bound as hl_images[1]. The map is decoded on the first render and uploaded into mapTexture.
 * The bitmap is released once the upload succeeds, after which needsMap stops further uploads.
 */
package filters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obsavel.tapslide.R;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

/**
 * Gives your image the 1977 color-map treatment.
 */
public class Map1977Filter extends Effect {
	
	ShaderProgram shaderProgram = null;
	FloatPair  quadMesh = null;

	TextureRenderer mapTexture = null;
	Bitmap mapBitmap = null;
	boolean needsMap = true;

	public Map1977Filter(){
		index = 0;
		quadMesh = new FloatPair(2.0f, 2.0f);
		// Each channel looks up its own value along x in a separate band of the map: red at y =
		// 0.16666, green at 0.5 and blue at 0.83333, the centres of three equal horizontal thirds.
		// Alpha is copied from the source.
		shaderProgram = new ShaderProgram("",

				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"void main(){\n"+
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				"vec4 textureColor = vec4(1, 1, 1, 1);\n"+
				"textureColor = texture2D(hl_images[0], uv);\n"+
				"float rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"+
				"float gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"+
				"float bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\n"+
				"gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n"+
				"}\n"
				);
		mapTexture = new TextureRenderer();
		needsMap = true;
	}

	@Override
	protected void render(float time){
		shaderProgram.activate();

		if(needsMap){
			// Upload the color map; the bitmap is recycled once its upload succeeded.
			if(mapBitmap==null){
				// A failed upload leaves mapBitmap set, so the next frame retries with the same
				// bitmap instead of decoding it again.
				mapBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.map_1977);
			}
			
			boolean ok = mapTexture.loadBitmap(mapBitmap, false);
			if(ok) {
				needsMap = false;
				if(mapBitmap.isRecycled() == false){
					mapBitmap.recycle();
					mapBitmap = null;
				}
			}
		}

		shaderProgram.setDuration(progress);
		shaderProgram.setTime(time);

		// mapTexture is bound even on frames where its upload has not yet succeeded.
		shaderProgram.setFxFrame(1, mapTexture);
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
