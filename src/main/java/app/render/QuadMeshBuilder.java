/*
 * Collects textured quads in the inherited vertex and texture-coordinate lists so that many slices
 * can be uploaded together. Each addQuad appends two triangles as six vertices with six matching
 * texture points. clear empties both lists, and draw passes them to upload.
 */
package app.render;

import render.Point2;
import render.Vertex;
import render.VertexMesh;

public class QuadMeshBuilder extends VertexMesh {
    public void addQuad(float left, float right, float bottom, float top, float texLeft, float texRight, float texBottom, float texTop, boolean flipHorizontal, boolean flipVertical) {
        float x0 = left;
        float x1 = right;
        float y0 = bottom;
        float y1 = top;
        // Flipping negates the positions while leaving the texture coordinates as they are, so the
        // slice appears mirrored about the origin.
        if (flipHorizontal) {
            x0 = -left;
            x1 = -right;
        }
        if (flipVertical) {
            y0 = -bottom;
            y1 = -top;
        }
        // Two triangles per quad
        this.vertices.add(new Vertex(x0, y0, 0.0f));
        this.vertices.add(new Vertex(x1, y0, 0.0f));
        this.vertices.add(new Vertex(x1, y1, 0.0f));
        this.vertices.add(new Vertex(x1, y1, 0.0f));
        this.vertices.add(new Vertex(x0, y1, 0.0f));
        this.vertices.add(new Vertex(x0, y0, 0.0f));
        this.texCoords.add(new Point2(texLeft, texBottom));
        this.texCoords.add(new Point2(texRight, texBottom));
        this.texCoords.add(new Point2(texRight, texTop));
        this.texCoords.add(new Point2(texRight, texTop));
        this.texCoords.add(new Point2(texLeft, texTop));
        this.texCoords.add(new Point2(texLeft, texBottom));
    }

    public void clear() {
        this.vertices.clear();
        this.texCoords.clear();
    }

    public void draw() {
        upload();
    }
}
