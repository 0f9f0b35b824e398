/*
 * A plain mutable holder: callers fill the public fields directly, and items starts as an empty
 * list.
 */
package render;

import java.util.ArrayList;

/**
 * A scene node of an .fx file: its name, id and meshes.
 */
public class SegmentInfo {
    public String label = "";
    public int index = 0;
    public ArrayList<MeshBuffers> items = new ArrayList<>();
}
