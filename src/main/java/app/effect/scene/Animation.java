package app.effect.scene;

/**
 * An animation block of a theme; the reader keeps none (Theme.animations stays null).
 */
class Animation {
}
