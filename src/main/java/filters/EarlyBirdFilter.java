/*
 * Grades slot 0 in several stages using two lookup images decoded from drawable resources: a
 * curves map bound as hl_images[1] and a vignette map bound as hl_images[2]. The bitmaps are
 * decoded lazily on the first render and uploaded into their TextureRenderer objects. Each bitmap
 * is released once its upload reports success, and the needs flags then stop further uploads.
 * Every render binds both lookup textures and the input frame, then draws the quad.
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
 * Early-Bird style filter built from a color-curves map and a vignette map.
 */
public class EarlyBirdFilter extends Effect {
	ShaderProgram shaderProgram = null;
	FloatPair  quadMesh = null;

	/**
	 * Upload targets for the two maps; render binds them on every call, whether or not their
	 * upload has succeeded yet.
	 */
	TextureRenderer curveTexture = null, vignetteTexture = null;
	Bitmap curveBitmap = null, vignetteBitmap = null;
	/**
	 * Each flag stays true until its upload reports success. While either flag is true, render
	 * decodes any missing bitmap and uploads both maps.
	 */
	boolean needsCurve = true, needsVignette = true;

	public EarlyBirdFilter(){
		index = 0;
		quadMesh = new FloatPair(2.0f, 2.0f);
		// The curves map is sampled with each value on x at y = 0.125 (per-channel remap), 0.375,
		// 0.625 and 0.875. At y = 0.375 the lookup uses the gray from weights 0.3/0.59/0.11, and
		// that result is mixed 50/50 before the saturation matrix. d is the squared distance from
		// the centre in -1..1 space: 0 at the centre, 2 at a corner. value = smoothstep(0, 1.25,
		// d^1.35/1.65) is 0 at the centre and 1 at a corner. So the centre keeps the 0.625 remap
		// and the edges keep the vignette result.
		shaderProgram = new ShaderProgram("",
				"uniform sampler2D hltex1;\n"+
						"uniform sampler2D hltex2;\n"+
						"mat3 saturate = mat3(\n"+
						"1.210300,\n"+
						"-0.089700,\n"+
						"-0.091000,\n"+
						"-0.176100,\n"+
						"1.123900,\n"+
						"-0.177400,\n"+
						"-0.034200,\n"+
						"-0.034200,\n"+
						"1.265800);\n"+
						"vec3 rgbPrime = vec3(0.25098, 0.14640522, 0.0); \n"+
						"vec3 desaturate = vec3(0.3, 0.59, 0.11);\n"+
						" \n"+
						"void main(){\n"+
						"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
						"vec4 textureColor = vec4(1, 1, 1, 1);\n"+
						"textureColor = texture2D(hl_images[0], uv);\n"+
						"vec3 texel = textureColor.rgb;\n"+
						"vec2 lookup;\n"+
						"lookup.y = 0.125;\n"+
						"lookup.x = texel.r;\n"+
						"texel.r = texture2D(hl_images[1], lookup).r;\n"+
						"lookup.x = texel.g;\n"+
						"texel.g = texture2D(hl_images[1], lookup).g;\n"+
						"lookup.x = texel.b;\n"+
						"texel.b = texture2D(hl_images[1], lookup).b;\n"+
						"float desaturatedColor;\n"+
						"vec3 result = vec3(1.0,1.0,1.0);\n"+
						"desaturatedColor = dot(desaturate, texel);\n"+
						"\n"+
						"lookup.x = desaturatedColor;\n"+
						"lookup.y = 0.375;\n"+
						"result.r = texture2D(hl_images[1], lookup).r;\n"+
						"lookup.x = desaturatedColor;\n"+
						"result.g = texture2D(hl_images[1], lookup).g;\n"+
						"lookup.x = desaturatedColor;\n"+
						"result.b = texture2D(hl_images[1], lookup).b;\n"+
						"texel = saturate * mix(texel, result, 0.5);\n"+
						"vec2 tc = (2.0 * uv) - 1.0;\n"+
						"float d = dot(tc, tc);\n"+
						"vec3 sampled= vec3(1.0, 1.0, 1.0);\n"+
						"lookup.y = 0.5;\n"+
						"lookup = vec2(d, texel.r);\n"+
						"texel.r = texture2D(hl_images[2], lookup).r;\n"+
						"lookup.y = texel.g;\n"+
						"texel.g = texture2D(hl_images[2], lookup).g;\n"+
						"lookup.y = texel.b;\n"+
						"texel.b  = texture2D(hl_images[2], lookup).b;\n"+
						"float value = smoothstep(0.0, 1.25, pow(d, 1.35)/1.65);\n"+
						"lookup.x = texel.r;\n"+
						"lookup.y = 0.625;\n"+
						"sampled.r = texture2D(hl_images[1], lookup).r;\n"+
						"lookup.x = texel.g;\n"+
						"sampled.g = texture2D(hl_images[1], lookup).g;\n"+
						"lookup.x = texel.b;\n"+
						"sampled.b = texture2D(hl_images[1], lookup).b;\n"+
						"texel = mix(sampled, texel, value);\n"+
						"lookup.x = texel.r;\n"+
						"lookup.y = 0.875;\n"+
						"texel.r = texture2D(hl_images[1], lookup).r;\n"+
						"lookup.x = texel.g;\n"+
						"texel.g = texture2D(hl_images[1], lookup).g;\n"+
						"lookup.x = texel.b;\n"+
						"texel.b = texture2D(hl_images[1], lookup).b;\n"+
						"gl_FragColor = vec4(texel, textureColor.a);\n"+
						"}\n");
		curveTexture = new TextureRenderer();
		vignetteTexture = new TextureRenderer();
		needsCurve = true;
		needsVignette = true;
	}

	@Override
	protected void render(float time){
		shaderProgram.activate();


		if(needsCurve || needsVignette){
			// Upload the lookup bitmaps; each bitmap is recycled once its upload succeeded.
			
			//load curve bitmap
			if(curveBitmap==null){
				// The decoded bitmap stays in the field, so after a failed upload the next frame
				// reuses it instead of decoding again.
				curveBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.early_bird_curves_overlay_map_blowout_earlybird_map);
			}
			boolean ok = curveTexture.loadBitmap(curveBitmap, false);
			if(ok) {
				needsCurve = false;
				// Clearing the field after recycling makes any later pass decode afresh rather
				// than hand a recycled bitmap to loadBitmap.
				if(curveBitmap.isRecycled() == false){
					curveBitmap.recycle();
					curveBitmap = null;
				}
			}
			//load vignette bitmap
			if(vignetteBitmap==null){
				vignetteBitmap = BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.vignette_map);
			}
			ok = vignetteTexture.loadBitmap(vignetteBitmap, false);
			if(ok) {
				needsVignette = false;
				if(vignetteBitmap.isRecycled() == false){
					vignetteBitmap.recycle();
					vignetteBitmap = null;
				}
			}
		}

		shaderProgram.setDuration(progress);
		shaderProgram.setTime(time);
		
		//setting custom image property
		shaderProgram.setFxFrame(2, vignetteTexture);
		shaderProgram.setFxFrame(1, curveTexture);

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
