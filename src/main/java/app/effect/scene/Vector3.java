/*
 * Mutable 3D float vector with all-zero defaults, used for translation and scaling.
 */
package app.effect.scene;

public class Vector3 {
    public float x = 0.0f;
    public float y = 0.0f;
    public float z = 0.0f;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Reads the first three elements; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public Vector3(float[] components) {
        this.x = components[0];
        this.y = components[1];
        this.z = components[2];
    }
}
