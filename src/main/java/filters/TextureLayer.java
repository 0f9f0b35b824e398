/*
 * Draws a background that is either a solid clear colour or an image file scaled to cover the
 * viewport. The setters switch mode under lock, and draw reads that state under the same lock. An
 * image is decoded into a BitmapHolder, either early by preload or on demand in draw. It is then
 * uploaded once into a GlTexture and cached by path. The holder is dropped after each load
 * attempt, and release deletes the cached textures and the shader.
 */
package filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.obsavel.libenjoyvideoeditor.util.FileUtil;

import java.util.Hashtable;
import java.util.Iterator;

import app.render.BitmapHelper;
import app.render.BitmapHolder;
import render.FloatPair;
import render.GlTexture;
import render.ShaderProgram;

public class TextureLayer {
	private Object lock = new Object();
	private String path = null;
	
	private BitmapHolder loader = null;
	/**
	 * Maps path to GlTexture. Entries for earlier paths stay until release, so switching back to a
	 * path reuses its texture.
	 */
	Hashtable textureCache = new Hashtable();
	
	private boolean solidColor = false;
	private float bgRed = 0.0f;
	private float bgGreen = 0.0f;
	private float bgBlue = 0.0f;
	
	private boolean enabled = false;
	private boolean dirty = true;

	private ShaderProgram program = null;
	
	FloatPair quad = new FloatPair(2, 2);
	
	private BitmapHelper getLoaderTask(){
		BitmapHelper result = null;
		if(loader != null){
			result = loader.borrow();
		}
		return result;
	}
	
	/**
	 * Returns a cache hit at once. Otherwise it decodes the file unless preload already did, turns
	 * the borrowed bitmap into a texture, and caches only a non-null result. A failed conversion
	 * is printed and yields null, but the helper is still released.
	 */
	private GlTexture loadTexture(){
		GlTexture tex = null;
		if(!solidColor && path != null){
			tex = (GlTexture)textureCache.get(path);
			if(tex == null){
				if(this.needsLoad()){
					startLoad();
				}
				BitmapHelper task = getLoaderTask();
				if(task != null){
					try{
					tex = (GlTexture)task.draw(new BitmapHelper.DrawCallback(){
						@Override
						public Object doDraw(Object input, Bitmap bmp){
							return GlTexture.fromBitmap(bmp);
						}
					});
					} catch (Exception ex){ 
						ex.printStackTrace();
					}
					task.release();
				}
				if(tex != null){
					textureCache.put(path, tex);
				}
			}
		}
		// Runs on hit and miss alike, so a decoded bitmap never outlives one draw.
		cancelLoad();
		return tex;
	}
	
	private void startLoad(){
		if(loader == null){
			loader = new BitmapHolder();
		}
		loader.replaceAndMaybeRelease(BitmapHelper.wrap(GlTexture.decodeFile(path)), true);
	}
	
	/**
	 * True only for an image source with a non-empty path that is neither cached nor already
	 * loading.
	 */
	private boolean needsLoad(){
		if(!solidColor && path != null && !path.isEmpty()){
			if(textureCache.get(path) == null){
				if(loader == null){
					return true;
				}
			}
		}
		return false;
	}
	
	private void cancelLoad(){
		if(loader != null){
			loader.clear();
		}
		loader = null;
	}
	
	protected void initProgram(){
		// Maps quad positions from -1..1 to texture coordinates 0..1 with y flipped; the fragment
		// shader forces alpha to 1.
		String vs = "uniform mat4 matrix;\n" +
		"void main(){\n" +
			"   hlf_texcoord=(hlv_position.xy+1.0)*0.5;\n" +
			"   hlf_texcoord.y=1.0-hlf_texcoord.y;\n" +
			"   vec4 pos=matrix*vec4(hlv_position.xyz,1);\n" + 
			"   gl_Position=pos;\n" +
		"}"; 
		
		String fs = "void main(){\n" +
			"   vec2 uv=hlf_texcoord.xy;\n" +
			"   vec4 color=texture2D(hl_images[0],uv);\n" +
			"   gl_FragColor=vec4(color.xyz,1);\n" + 
		"}\n";

		program = new ShaderProgram(vs, fs); 
		program.run();
	}
	
	public void disable(){
		enabled = false;
	}
	
	public boolean draw(int width, int height){
		boolean result = false;
		if(enabled){
			synchronized(lock){
				dirty = false;
				if(solidColor){
					GLES20.glClearColor(bgRed, bgGreen, bgBlue, 1);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
					GLES20.glClearColor(0, 0, 0, 1);
					
				} else {
					GlTexture tex = loadTexture();
					if(tex != null){
						if(program == null){
							initProgram();
						}
						float w = width;
						float hw = width * 0.5f;
						float h = height;
						float hh = height * 0.5f;
						
						float[] orthoMat = new float[16];
						float[] model = new float[16];
						float[] matrix = new float[16];
						
						Matrix.setIdentityM(orthoMat, 0);
						Matrix.setIdentityM(model, 0);
						
						float tw = tex.width;
						float th = tex.height;
						float thw = tw * 0.5f;
						float thh = th * 0.5f;
						
						// scale the texture so that it covers the whole viewport
						float s = h /th;
						
						// Fits by height first, then by width if that leaves a gap. Example: a
						// 1920×1080 viewport and a 1000×1000 texture give s = 1.08 and ws = 1080 <
						// 1920, so s becomes 1.92 and the image overflows top and bottom.
						float ws = tw * s;
						if(ws < w){
							s = w/tw;
						}
						
						// With a zero-sized viewport, orthoMat stays identity instead of getting
						// an empty range.
						if(w != 0 && h != 0){
							Matrix.orthoM(orthoMat, 0, -hw,+hw,-hh,+hh, -100,100);
						}
						
						// Scales the quad to half the scaled texture size, so it spans tw·s by
						// th·s pixels in pixel-centred ortho space.
						Matrix.scaleM(model, 0, thw * s, thh * s, 1);
						Matrix.multiplyMM(matrix, 0, orthoMat, 0, model, 0);

						program.activate();
						program.setMat4("matrix", matrix);
						program.setFrame(0, tex.textureId);
						
						GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
						
						GLES20.glEnable(GLES20.GL_BLEND);
						// Premultiplied textures already carry alpha in their colour, so the
						// source factor is ONE.
						if(tex.premultiplied){
							GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
						} else {
							GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
						}
						
						quad.draw();
						
						program.deactivate();
						
						// Restores the default blend function and disables blending for whatever
						// draws next.
						GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
						GLES20.glDisable(GLES20.GL_BLEND);
						result = true;
					}
				}
			}
		}
		return result;
	}

	public boolean isEnabled(){
		return enabled;
	}

	public boolean isSolidColor(){
		return solidColor;
	}

	public void preload(){
		synchronized (lock) {
			if(this.needsLoad()){
				this.startLoad();
			}
		}
	}

	public void release(){
		this.cancelLoad();
		if(!textureCache.isEmpty()){
			for(Iterator iterator = textureCache.values().iterator(); iterator.hasNext(); ){
				GlTexture tex = (GlTexture)iterator.next();
				int[] del = new int[] {tex.textureId};
				GLES20.glDeleteTextures(1, del, 0);
			}
			textureCache.clear();
		}
		if(program != null){
			program.release();
			program = null;
		}
	}
	
	public void setBackgroundColor(float r, float g, float b){
		enabled = true;
		synchronized (lock) {
			solidColor = true;
			// Each channel is clamped to 0..1; for example, 1.4 becomes 1 and -0.2 becomes 0.
			bgRed =  Math.min(1, Math.max(0, r));
			bgGreen =  Math.min(1, Math.max(0, g));
			bgBlue =  Math.min(1, Math.max(0, b));
			dirty = true;
		}
	}

	public void setSource(String path){
		// A missing file disables the layer. A new path drops any pending load so that draw
		// decodes it afresh.
		if(FileUtil.isExistFile(path)){
			enabled = true;
			synchronized (lock) {
				solidColor = false;
				this.path = path;
				dirty = true;
				this.cancelLoad();
			}
		} else {
			enabled = false;
		}
	}
}
