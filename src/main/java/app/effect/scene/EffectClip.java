/*
 * Plain data record: a named clip with a speed factor defaulting to 1, a scene node, render items,
 * and start and end matrices.
 */
package app.effect.scene;

public class EffectClip {
    public String name = "";
    public float speed = 1.0f;
    public SceneNode node = null;
    public RenderItem[] items = null;
    public Matrix4 startMatrix = null;
    public Matrix4 endMatrix = null;
}
