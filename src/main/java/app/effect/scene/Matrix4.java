/*
 * Wraps a 4x4 float matrix in the column-major layout used by android.opengl.Matrix. The static
 * methods return new instances. The instance methods change values in place, and translate, rotate
 * and scale post-multiply, so the operation applied last acts first on a vertex.
 */
package app.effect.scene;

import android.opengl.Matrix;

public class Matrix4 {
    public float[] values;

    public Matrix4() {
        this.values = new float[16];
        Matrix.setIdentityM(this.values, 0);
    }

    /**
     * Keeps the caller's array reference, so later writes through either one show in both.
     */
    public Matrix4(float[] values) {
        this.values = values;
    }

    public static Matrix4 orthographic(float left, float right, float top, float bottom) {
        float[] result = new float[16];
        // orthoM takes bottom before top, hence the reordering. Near is 1000 and far is -1000.
        Matrix.orthoM(result, 0, left, right, bottom, top, 1000.0f, -1000.0f);
        return new Matrix4(result);
    }

    public static Matrix4 multiply(Matrix4 m1, Matrix4 m2) {
        float[] result = new float[16];
        // The result is m1 times m2, so transforming a vector with it applies m2 first, then m1.
        Matrix.multiplyMM(result, 0, m1.values, 0, m2.values, 0);
        return new Matrix4(result);
    }

    public static Vector4 transformVector(Matrix4 matrix4, Vector4 vector4) {
        float[] input = {vector4.x, vector4.y, vector4.z, vector4.w};
        float[] output = new float[4];
        Matrix.multiplyMV(output, 0, matrix4.values, 0, input, 0);
        return new Vector4(output[0], output[1], output[2], output[3]);
    }

    public void setIdentity() {
        Matrix.setIdentityM(this.values, 0);
    }

    public void translate2(Vector2 vector2) {
        Matrix.translateM(this.values, 0, vector2.x, vector2.y, 0.0f);
    }

    public void translate3(Vector3 vector3) {
        Matrix.translateM(this.values, 0, vector3.x, vector3.y, vector3.z);
    }

    public void rotate(Vector3 vector3, float angle) {
        Matrix.rotateM(this.values, 0, angle, vector3.x, vector3.y, vector3.z);
    }

    public void rotateZ(float radians) {
        // Converts radians to degrees with pi taken as 3.141592; 1.5707963 gives about 90 degrees.
        Matrix.rotateM(this.values, 0, (180.0f * radians) / 3.141592f, 0.0f, 0.0f, 1.0f);
    }

    public void scale2(Vector2 vector2) {
        Matrix.scaleM(this.values, 0, vector2.x, vector2.y, 1.0f);
    }

    public void scale3(Vector3 vector3) {
        Matrix.scaleM(this.values, 0, vector3.x, vector3.y, vector3.z);
    }

    /** Writes the rotation part (upper 3x3) from a quaternion (x, y, z, w). */
    public void setRotationQuaternion(Vector4 vector4) {
        // Only the nine rotation entries are written, so the translation column (12 to 14) and
        // entries 3, 7, 11 and 15 keep their values. In column-major order, values[4] is row 0,
        // column 1. The result is a pure rotation only for unit quaternions. For (0, 0, 0, 1),
        // every product is zero and the block becomes identity.
        float xx = vector4.x * vector4.x;
        float xy = vector4.x * vector4.y;
        float xz = vector4.x * vector4.z;
        float xw = vector4.x * vector4.w;
        float yy = vector4.y * vector4.y;
        float yz = vector4.y * vector4.z;
        float yw = vector4.y * vector4.w;
        float zz = vector4.z * vector4.z;
        float zw = vector4.z * vector4.w;
        this.values[0] = 1.0f - (2.0f * (yy + zz));
        this.values[4] = 2.0f * (xy - zw);
        this.values[8] = 2.0f * (xz + yw);
        this.values[1] = 2.0f * (xy + zw);
        this.values[5] = 1.0f - (2.0f * (zz + xx));
        this.values[9] = 2.0f * (yz - xw);
        this.values[2] = 2.0f * (xz - yw);
        this.values[6] = 2.0f * (xw + yz);
        this.values[10] = 1.0f - (2.0f * (xx + yy));
    }

    public Matrix4 transpose() {
        Matrix4 matrix4 = new Matrix4();
        // Writes into a new matrix and leaves this one unchanged.
        Matrix.transposeM(matrix4.values, 0, this.values, 0);
        return matrix4;
    }
}
