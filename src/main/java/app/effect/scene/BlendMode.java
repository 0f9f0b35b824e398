/*
 * Blend modes a Layer can carry; every Layer starts at Default.
 */
package app.effect.scene;

enum BlendMode {
    Default,
    Texture,
    BlendMultiply,
    BlendAdditive,
    Color,
    Matte
}
