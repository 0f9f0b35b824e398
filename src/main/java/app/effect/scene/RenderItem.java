/*
 * One drawable entry: buffers, texture index, draw mode, layer, transform parts, animation curves
 * and visibility. resetTransform builds its matrix from translation, rotation and scaling.
 * compareTo orders entries by ascending depth, so a sort puts smaller depths first.
 */
package app.effect.scene;

public class RenderItem implements Comparable {
    public String name = "";
    public int zOrder = -1;
    public RenderBuffers buffers = null;
    public int textureIndex = -1;
    public DrawMode blendType = DrawMode.None;
    public Layer layer = null;
    public Matrix4 matrix = new Matrix4();
    public Vector3 translation = new Vector3();
    public Vector4 rotation = new Vector4();
    /**
     * Defaults to (0, 0, 0), so resetTransform yields a zero scale until this is set.
     */
    public Vector3 scaling = new Vector3();
    public float depth = 0.0f;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float alpha = 0.0f;
    public Vector4 startState = new Vector4();
    public Vector4 endState = new Vector4();
    public PropertyTrack[] curves = null;
    public boolean visible = false;

    public void resetTransform() {
        // translate3 on identity fills only the translation column, which setRotationQuaternion
        // leaves in place. scale3 then scales the rotation columns, giving T*R*S: scale, then
        // rotate, then translate. The default all-zero rotation gives an identity rotation block.
        this.matrix.setIdentity();
        this.matrix.translate3(this.translation);
        this.matrix.setRotationQuaternion(this.rotation);
        this.matrix.scale3(this.scaling);
    }

    @Override
    public int compareTo(Object obj) {
        RenderItem renderItem = (RenderItem) obj;
        if (this.depth > renderItem.depth) {
            return 1;
        }
        return this.depth < renderItem.depth ? -1 : 0;
    }
}
