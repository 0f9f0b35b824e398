/*
 * A shared OpenGL ES 2.0 program for theme layers. One vertex shader places the mesh and derives
 * two uv sets, and each subclass supplies the fragment body and the blend factors. Calls run on
 * the GL thread in a fixed order. useProgram builds the program on first use, binds it and resets
 * the tint. The matrix, flip, tint and texture setters then set uniforms on that program. draw
 * binds the mesh buffers and draws with the material's blend.
 */
package app.effect;

import android.opengl.GLES20;

import app.effect.scene.EffectTexture;
import app.effect.scene.Matrix4;
import app.effect.scene.RenderBuffers;
import app.effect.scene.Vector4;

/**
 * A theme layer's shader: the clip's start/end matrices and the item matrix place the mesh, the
 * two texture matrices move the uvs, the tint colours the main texture; each subclass gives the
 * fragment shader and the blend.
 */
public abstract class FxMaterialBase {
    /**
     * The uv is flipped in v first, and both texture matrices then act on that same uv. Positions
     * take uItem first, then uEnd, then uStart, since the matrices multiply on the left of a
     * column vector.
     */
    private static final String VERTEX =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aUv;\n" +
            "uniform mat4 uStart;\n" +
            "uniform mat4 uEnd;\n" +
            "uniform mat4 uItem;\n" +
            "uniform mat4 uTex0;\n" +
            "uniform mat4 uTex1;\n" +
            "uniform float uFlip;\n" +
            "varying vec2 vUv0;\n" +
            "varying vec2 vUv1;\n" +
            "void main(){\n" +
            "vec2 uv = uFlip > 0.5 ? vec2(aUv.x, 1.0 - aUv.y) : aUv;\n" +
            "vUv0 = (uTex0 * vec4(uv, 0.0, 1.0)).xy;\n" +
            "vUv1 = (uTex1 * vec4(uv, 0.0, 1.0)).xy;\n" +
            "gl_Position = uStart * uEnd * uItem * aPosition;\n" +
            "}\n";
    /** Declarations every fragment shader starts with. */
    protected static final String FRAGMENT_HEAD =
            "precision mediump float;\n" +
            "uniform sampler2D uMain;\n" +
            "uniform vec4 uTint;\n" +
            "varying vec2 vUv0;\n" +
            "varying vec2 vUv1;\n";

    private final String fragment;
    private final int blendSrc;
    private final int blendDst;
    /**
     * Stays 0 until the first useProgram; glCreateProgram never returns 0 as a valid name, so 0
     * marks a program not yet built.
     */
    private int program;
    /**
     * Opaque white, written by every useProgram, so a tint set before rebinding is lost and
     * setTintColor must follow useProgram.
     */
    private final Vector4 tint = new Vector4(1.0f, 1.0f, 1.0f, 1.0f);

    protected FxMaterialBase(String fragmentMain, int blendSrc, int blendDst) {
        this.fragment = FRAGMENT_HEAD + fragmentMain;
        this.blendSrc = blendSrc;
        this.blendDst = blendDst;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Builds the program on first use (on the GL thread) and binds it. */
    public void useProgram() {
        // Every setter looks up locations in program, so useProgram must come first; building
        // needs a current GL context.
        if (program == 0) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX));
            GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragment));
            GLES20.glLinkProgram(program);
        }
        GLES20.glUseProgram(program);
        setTintColor(tint);
    }

    private void setMatrix(String name, Matrix4 m) {
        // A null matrix leaves the uniform's previous value in place; otherwise 16 floats are read
        // from index 0 of values, untransposed.
        if (m != null) GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, name), 1, false, m.values, 0);
    }

    public void setStartMatrix(Matrix4 m) {
        setMatrix("uStart", m);
    }

    public void setEndMatrix(Matrix4 m) {
        setMatrix("uEnd", m);
    }

    /** The item's own transform. */
    public void setFrameIndex(Matrix4 m) {
        setMatrix("uItem", m);
    }

    public void setTex0Matrix(Matrix4 m) {
        setMatrix("uTex0", m);
    }

    public void setTex1Matrix(Matrix4 m) {
        setMatrix("uTex1", m);
    }

    /** 1 flips v (bitmap textures), 0 keeps it (video textures). */
    public void setFlip(int flip) {
        // The shader tests uFlip > 0.5, so 1 turns v = 0.25 into 0.75 while 0 keeps it.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uFlip"), flip);
    }

    public void setTintColor(Vector4 c) {
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uTint"), c.x, c.y, c.z, c.w);
    }

    public void setMainTexture(EffectTexture texture) {
        // The main texture always goes to unit 0, and uMain is pointed at that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getGlHandle());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uMain"), 0);
    }

    /** Draws the mesh (3 floats a vertex, 2 a uv) with this material's blend. */
    public void draw(RenderBuffers mesh) {
        // Without vertices nothing is drawn and the blend state stays untouched.
        if (mesh == null || mesh.vertexBuffer == null) return;
        // Blending is left on after the draw, so later draws run with it enabled.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(blendSrc, blendDst);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int uv = GLES20.glGetAttribLocation(program, "aUv");
        // Attribute pointers read from the buffer's current position, so each buffer is rewound
        // first.
        mesh.vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, mesh.vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        if (mesh.uvBuffer != null) {
            mesh.uvBuffer.position(0);
            GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 0, mesh.uvBuffer);
            GLES20.glEnableVertexAttribArray(uv);
        }
        if (mesh.indexBuffer != null) {
            mesh.indexBuffer.position(0);
            // indexCount counts triangles of three indices each, so 2 triangles read 6 unsigned
            // ints.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.indexCount * 3, GLES20.GL_UNSIGNED_INT, mesh.indexBuffer);
        } else {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mesh.vertexCount);
        }
        // Both arrays are switched off so the next material's draw starts without stale
        // attributes.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(uv);
    }
}
