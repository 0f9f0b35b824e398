/*
 * A mutable position in three floats, read by VertexMesh when it fills its position buffer.
 */
package render;

public class Vertex {
	public float x, y, z;

	public Vertex(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
