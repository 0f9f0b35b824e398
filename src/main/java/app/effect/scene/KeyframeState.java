/*
 * Plain data record: a named state with start and end matrices and a time.
 */
package app.effect.scene;

public class KeyframeState {
    public String name = "";
    public Matrix4 startMatrix = null;
    public Matrix4 endMatrix = null;
    public float time = 0.0f;
}
