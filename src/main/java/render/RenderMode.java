/*
 * Whether a frame is drawn for the on-screen preview or for the output.
 */
package render;

public enum RenderMode {
	Preview, Output
}
