/*
 * Plain scene-tree node: parent link, child array, name, matrix, rotation, alpha, a sprite mesh,
 * and package-private material and shader objects.
 */
package app.effect.scene;

import app.effect.UnlitMaterial;
import render.ShaderProgram;

public class SceneNode {
    public SceneNode parent = null;
    public String name = "";
    public Matrix4 matrix = null;
    public SceneNode[] children = null;
    public Vector4 rotation = new Vector4();
    UnlitMaterial animation = null;
    public float alpha = 0.0f;
    public MeshData sprite = null;
    ShaderProgram effectState = new ShaderProgram();
}
