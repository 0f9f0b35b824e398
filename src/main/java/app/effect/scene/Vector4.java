/*
 * Mutable four-component float vector. It serves as a homogeneous vector in
 * Matrix4.transformVector and as an (x, y, z, w) quaternion in setRotationQuaternion.
 */
package app.effect.scene;

public class Vector4 {
    public float x = 0.0f;
    public float y = 0.0f;
    public float z = 0.0f;
    public float w = 0.0f;

    public Vector4() {
    }

    public Vector4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * Reads the first four elements; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public Vector4(float[] components) {
        this.x = components[0];
        this.y = components[1];
        this.z = components[2];
        this.w = components[3];
    }
}
