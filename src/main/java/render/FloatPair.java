/*
 * Builds direct vertex buffers for one four-vertex strip once. draw feeds them to attribute slots
 * 1 (position, xyz) and 2 (texture, uv) of whatever program is bound.
 */
package render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A centred quad of the given width and height in clip space (2 x 2 covers the target), drawn with
 * the program in use.
 */
public class FloatPair {
	private final FloatBuffer positions;
	private final FloatBuffer texCoords;

	public FloatPair(float width, float height) {
		// Example: width 2 and height 2 put the corners at plus and minus 1, covering the whole
		// target.
		float w = width / 2, h = height / 2;
		positions = buffer(new float[]{-w, -h, 0, w, -h, 0, -w, h, 0, w, h, 0});
		texCoords = buffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});
	}

	private static FloatBuffer buffer(float[] values) {
		// Direct and in native byte order, as glVertexAttribPointer needs for client-side arrays;
		// 4 bytes per float.
		FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewinds to 0 so GL reads from the first value.
		b.put(values).position(0);
		return b;
	}

	public void draw() {
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, positions);
		GLES20.glEnableVertexAttribArray(2);
		GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, texCoords);
		// The corner order bottom-left, bottom-right, top-left, top-right forms two triangles as a
		// strip.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// Disabled afterwards so a later draw doesn't read these buffers.
		GLES20.glDisableVertexAttribArray(1);
		GLES20.glDisableVertexAttribArray(2);
	}
}
