/*
 * The channel a PropertyTrack animates: position, quaternion rotation, scale, sprite position,
 * color, two UV sets, or Unkown by default.
 */
package app.effect.scene;

enum TrackProperty {
    PositionX,
    PositionY,
    PositionZ,
    RotationX,
    RotationY,
    RotationZ,
    RotationW,
    ScaleX,
    ScaleY,
    ScaleZ,
    SpritePosition,
    ColorR,
    ColorG,
    ColorB,
    ColorA,
    UV0X,
    UV0Y,
    UV0Z,
    UV0W,
    UV1X,
    UV1Y,
    UV1Z,
    UV1W,
    Unkown
}
