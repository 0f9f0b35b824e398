/*
 * Each upload packs the vertex and texture lists into fresh direct buffers, points attributes 1
 * and 2 at them and draws, so nothing is kept between calls.
 */
package render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Triangles given vertex by vertex, drawn with the attributes ShaderProgram binds (1 position,
 * 2 texture coordinate).
 */
public class VertexMesh {
	protected ArrayList<Vertex> vertices = new ArrayList<>();
	protected ArrayList<Point2> texCoords = new ArrayList<>();

	/** Draws the triangles with the program in use. */
	public void upload() {
		int n = vertices.size();
		if (n == 0) return;
		// Three floats of four bytes each per vertex, in native byte order as GL expects.
		FloatBuffer pos = ByteBuffer.allocateDirect(n * 12).order(ByteOrder.nativeOrder()).asFloatBuffer();
		FloatBuffer uv = ByteBuffer.allocateDirect(n * Point2.STRIDE).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for (int i = 0; i < n; i++) {
			Vertex v = vertices.get(i);
			pos.put(v.x).put(v.y).put(v.z);
			// Needs a texture coordinate for every vertex; a shorter list throws
			// IndexOutOfBoundsException.
			Point2 t = texCoords.get(i);
			uv.put(t.x).put(t.y);
		}
		pos.position(0);
		uv.position(0);
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, pos);
		GLES20.glEnableVertexAttribArray(2);
		GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, uv);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, n);
		// Disabling both arrays keeps later draws from reading these buffers.
		GLES20.glDisableVertexAttribArray(1);
		GLES20.glDisableVertexAttribArray(2);
	}
}
