/*
 * Plain mesh record: vertex, UV and index buffers with a texture, source path, wrap mode and GL
 * handle. Handle and wrap mode default to -1.
 */
package app.effect.scene;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class MeshData {
    public int glHandle = -1;
    public String path = "";
    public int wrapMode = -1;
    public EffectTexture texture = null;
    public FloatBuffer vertices = null;
    public FloatBuffer uvs = null;
    public IntBuffer indices = null;
}
