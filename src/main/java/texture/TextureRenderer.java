/*
 * create makes the GL texture and sets linear filtering; until then getTextureId returns -1 and
 * isCreated is false.
 */
package texture;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/** One external (OES) texture that a video sink fills; GL calls run on the GL thread. */
public class TextureRenderer {
	private int textureId = -1;

	public boolean isCreated() {
		return textureId >= 0;
	}

	/**
	 * Needs a current GL context on the calling thread, and leaves this texture bound to the
	 * external target.
	 */
	public void create() {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		textureId = ids[0];
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	}

	public int getTextureId() {
		return textureId;
	}
}
