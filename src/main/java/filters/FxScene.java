/*
 * Renders an effect loaded from a file. The loader sets the pixel shader source and adds mesh
 * segments, then prepare builds the program. Each render binds both input frames, the progress and
 * the time. It then draws either one full-frame quad or every mesh of every segment from that
 * mesh's own buffers. render does nothing until prepare has run.
 */
package filters;

import android.opengl.GLES20;

import java.util.ArrayList;

import render.Effect;
import render.FloatPair;
import render.MeshBuffers;
import render.SegmentInfo;
import render.ShaderProgram;

/**
 * An effect read from an .fx file (FxFileLoader): its pixel shader, fed the two inputs, drawn over
 * the scene's meshes, or over the whole frame when the file has no scene.
 */
public class FxScene extends Effect {
    String pixelShader = "";
    ArrayList<SegmentInfo> nodes = new ArrayList<>();
    ShaderProgram program = null;
    FloatPair quad = new FloatPair(2.0f, 2.0f);

    public void setPixelShader(String code) {
        pixelShader = code;
    }

    public void addNode(SegmentInfo node) {
        nodes.add(node);
    }

    /** Builds the program once the file is read. */
    public void prepare() {
        // Compiles whatever pixelShader holds at this moment, so setPixelShader must be called
        // before prepare.
        program = new ShaderProgram("", pixelShader);
    }

    @Override
    protected void render(float time) {
        if (program == null) return;
        program.activate();
        program.setDuration(progress);
        program.setTime(time);
        program.setFxFrame(1, slots[1]);
        program.setFxFrame(0, slots[0]);
        // The quad is drawn only when there are no nodes, so a scene's meshes take the place of
        // the full-frame pass.
        if (nodes.isEmpty()) {
            quad.draw();
        }
        for (SegmentInfo node : nodes) {
            for (MeshBuffers mesh : node.items) {
                // the same attribute slots as the quad: 1 position, 2 uv
                GLES20.glEnableVertexAttribArray(1);
                // Three tightly packed floats per position (stride 0), and two per uv below.
                GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, mesh.vertexBuffer);
                GLES20.glEnableVertexAttribArray(2);
                GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, mesh.uvBuffer);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mesh.count);
                // Disabled after each mesh, so no enabled array still points at this mesh's
                // buffers once it has been drawn.
                GLES20.glDisableVertexAttribArray(1);
                GLES20.glDisableVertexAttribArray(2);
            }
        }
        program.deactivate();
    }
}
