/*
 * Plain record of vertex, UV and index buffers, their vertex and index counts, and a usage flag
 * word.
 */
package app.effect.scene;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class RenderBuffers {
    public int vertexCount = 0;
    public int indexCount = 0;
    public FloatBuffer vertexBuffer = null;
    public FloatBuffer uvBuffer = null;
    public IntBuffer indexBuffer = null;
    public int usageFlags = 0;
}
