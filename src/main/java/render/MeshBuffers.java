/*
 * Holds direct, native-order float buffers for a mesh of count vertices, with three position
 * floats and two texture-coordinate floats per vertex.
 */
package render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MeshBuffers
{
  public int count;
  public float alpha;
  public FloatBuffer uvBuffer;
  public FloatBuffer vertexBuffer;

  public MeshBuffers(){
    count = 0;
    alpha = 0.0f;
    vertexBuffer = null;
    uvBuffer = null;
  }

  public void allocate(int i){
    // Byte sizes are vertices times floats per vertex times 4, so 4 vertices take 48 bytes of
    // positions and 32 of UVs. allocate must run before putUv or putVertex, because the buffers
    // are null until then.
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(i * 3 * 4);
    byteBuffer.order(ByteOrder.nativeOrder());
    vertexBuffer = byteBuffer.asFloatBuffer();
    ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(i * 2 * 4);
    byteBuffer2.order(ByteOrder.nativeOrder());
    uvBuffer = byteBuffer2.asFloatBuffer();
    count = i;
  }

  /**
   * The index counts floats, not vertices, and this absolute put leaves the buffer position
   * unchanged.
   */
  public void putUv(int i, float f){
    uvBuffer.put(i, f);
  }

  public void putVertex(int i, float f){
    vertexBuffer.put(i, f);
  }
}
