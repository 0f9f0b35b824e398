/*
 * Two constants, one per handle, with no state or behavior attached.
 */
package wave;

/** The trim handle being dragged. */
public enum DragSelection {
    LEFT, RIGHT
}
