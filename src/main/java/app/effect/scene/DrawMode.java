/*
 * Two drawing modes for scenes: none, or mesh.
 */
package app.effect.scene;

enum DrawMode { None, Mesh};
