/*
 * Base class for renderers that place a rotated source frame inside a view. update stores source
 * size, base rotation, user rotation and view size in GeometryState, and returns false when none
 * of them changed. Otherwise it resets every output to identity. When all sizes are positive it
 * computes contentWidth/Height (source after base rotation), fitWidth/Height (frame after the
 * total rotation) and scaledWidth/Height (the view-shaped rectangle that fits in that frame).
 * Subclasses derive their scale arrays from these, and the getters return the live arrays.
 */
package app.render;

import android.graphics.Matrix;
import android.graphics.RectF;

import util.DebugLog;

public abstract class TextureRender {
    static boolean identityReady;
    static float[] identityMatrix;

    static {
        identityReady = false;
        identityMatrix = new float[16];
    }

    /**
     * Exposed to callers through getHeight.
     */
    protected boolean adjusted;

    protected float contentHeight;

    protected float contentWidth;

    protected float fitHeight;
    protected float fitWidth;
    protected float[] inverseScale = new float[2];
    protected float[] rotationMatrix = new float[16];
    protected float[] scale = new float[2];
    protected float scaledHeight;

    protected float scaledWidth;
    public GeometryState state = new GeometryState();
    protected float[] uvOffset = new float[2];
    protected float[] uvScale = new float[2];

    public TextureRender() {
        this.contentWidth = 0.0f;
        this.contentHeight = 0.0f;
        this.fitWidth = 0.0f;
        this.fitHeight = 0.0f;
        this.scaledWidth = 0.0f;
        this.scaledHeight = 0.0f;
        this.adjusted = false;
        resetLayout();
    }

    /**
     * Used for right-angle totals, where the fitted frame is just the source with width and height
     * rotated. The scaled rectangle is the largest one with the view's aspect that fits inside it.
     * For a 1080x1920 frame in a 16:9 view, 1.78*1920 exceeds 1080, so scaledHeight is 607.5 and
     * scaledWidth is 1080.
     */
    private void layoutFit() {
        this.contentWidth = DebugLog.getRotatedWidth(this.state.sourceWidth, this.state.sourceHeight, this.state.baseRotation);
        this.contentHeight = DebugLog.getRotatedHeight(this.state.sourceWidth, this.state.sourceHeight, this.state.baseRotation);
        int mixedRotation = this.state.rotation + this.state.baseRotation;
        this.fitWidth = DebugLog.getRotatedWidth(this.state.sourceWidth, this.state.sourceHeight, mixedRotation);
        this.fitHeight = DebugLog.getRotatedHeight(this.state.sourceWidth, this.state.sourceHeight, mixedRotation);
        float aspect = (float) this.state.viewWidth / this.state.viewHeight;
        if (aspect * this.fitHeight > this.fitWidth) {
            this.scaledHeight = this.fitWidth / aspect;
            this.scaledWidth = aspect * this.scaledHeight;
            return;
        }
        this.scaledWidth = this.fitHeight * aspect;
        this.scaledHeight = this.scaledWidth / aspect;
    }

    /**
     * A Matrix centers the content at the origin, rotates it by the negative user rotation and
     * flips y. The bounding box of the mapped frame gives the fit size.
     */
    private void layoutRotated() {
        int baseRotation = this.state.baseRotation;
        this.contentWidth = DebugLog.getRotatedWidth(this.state.sourceWidth, this.state.sourceHeight, baseRotation);
        this.contentHeight = DebugLog.getRotatedHeight(this.state.sourceWidth, this.state.sourceHeight, baseRotation);
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.reset();
        rotationMatrix.postTranslate((-0.5f) * this.contentWidth, (-0.5f) * this.contentHeight);
        rotationMatrix.postRotate(-this.state.rotation, 0.0f, 0.0f);
        rotationMatrix.postScale(1.0f, -1.0f);
        RectF rotatedFrame = new RectF(0.0f, 0.0f, this.contentWidth, this.contentHeight);
        rotationMatrix.mapRect(rotatedFrame);
        this.fitWidth = rotatedFrame.width();
        this.fitHeight = rotatedFrame.height();
        float[] points = {0.0f, 0.0f, this.contentWidth, 0.0f, 0.0f, this.contentHeight};
        rotationMatrix.mapPoints(points);
        // Slopes of the rotated frame's edges, used to fit a view-shaped rectangle inside it
        float slopeX = (points[1] - points[3]) / (points[0] - points[2]);
        float slopeY = (points[1] - points[5]) / (points[0] - points[4]);
        float aspect = (float) this.state.viewWidth / this.state.viewHeight;
        // For each edge line y = slope*x + c through a mapped corner, a centered rectangle with
        // half-height h and half-width aspect*h touches the line when h(1 + |aspect*slope|) = |c|.
        // The smaller h of the two edges, doubled, is the height that fits.
        this.scaledHeight = Math.min(Math.abs(points[1] - (points[0] * slopeX)) / (Math.abs(aspect * slopeX) + 1.0f), Math.abs(points[1] - (points[0] * slopeY)) / (Math.abs(aspect * slopeY) + 1.0f)) * 2.0f;
        // Shrinking by 2 pixels and clamping at 0 keeps the rectangle inside the edges.
        this.scaledHeight = Math.max(this.scaledHeight - 2.0f, 0.0f);
        this.scaledWidth = aspect * this.scaledHeight;
    }

    /**
     * All callers share the same static array, so writing into it affects every user.
     */
    public static float[] getIdentityMatrix() {
        if (!identityReady) {
            android.opengl.Matrix.setIdentityM(identityMatrix, 0);
        }
        return identityMatrix;
    }

    private void resetLayout() {
        this.scale[1] = 1.0f;
        this.scale[0] = 1.0f;
        this.inverseScale[1] = 1.0f;
        this.inverseScale[0] = 1.0f;
        this.uvScale[1] = 1.0f;
        this.uvScale[0] = 1.0f;
        this.uvOffset[1] = 0.0f;
        this.uvOffset[0] = 0.0f;
        this.adjusted = false;
        this.scaledHeight = 0.0f;
        this.scaledWidth = 0.0f;
        this.fitHeight = 0.0f;
        this.fitWidth = 0.0f;
        android.opengl.Matrix.setIdentityM(this.rotationMatrix, 0);
        // rotateM takes degrees, so the matrix rotates about z by the user rotation.
        android.opengl.Matrix.rotateM(this.rotationMatrix, 0, this.state.rotation, 0.0f, 0.0f, 1.0f);
    }

    public float[] getUvScale() {
        return this.uvScale;
    }

    public float[] getInverseScale() {
        return this.inverseScale;
    }

    public float[] getRotationMatrix() {
        return this.rotationMatrix;
    }

    public float[] getScale() {
        return this.scale;
    }

    public float[] getUvOffset() {
        return this.uvOffset;
    }

    protected boolean getConfig() {
        return this.state.sourceWidth > 0 && this.state.sourceHeight > 0 && this.state.viewWidth > 0 && this.state.viewHeight > 0;
    }

    public boolean getHeight() {
        return this.adjusted;
    }

    public boolean update(int mediaWidth, int mediaHeight, int baseRotation, int userRotation, int viewWidth, int viewHeight) {
        if (this.state.matches(mediaWidth, mediaHeight, baseRotation, userRotation, viewWidth, viewHeight)) {
            return false;
        }
        // Returns true whenever the inputs changed, even if some sizes are zero. Subclasses must
        // still check getConfig before using the sizes.
        this.state.set(mediaWidth, mediaHeight, baseRotation, userRotation, viewWidth, viewHeight);
        resetLayout();
        if (getConfig()) {
            // The branch is chosen on the sum of the user rotation and the base rotation.
            if (DebugLog.isRightAngle(this.state.rotation + this.state.baseRotation)) {
                layoutFit();
            } else {
                layoutRotated();
            }
        }
        return true;
    }

    static class GeometryState {
        public boolean fitMode = false;
        public int baseRotation = 0;
        public int rotation = 0;
        public int sourceHeight = 0;

        public int sourceWidth = 0;

        public int viewHeight = 0;

        public int viewWidth = 0;

        /**
         * True only when all six inputs equal the stored values.
         */
        public boolean matches(int mediaWidth, int mediaHeight, int baseRotation, int userRotation, int viewWidth, int viewHeight) {
            return mediaWidth == this.sourceWidth && mediaHeight == this.sourceHeight && baseRotation == this.baseRotation && userRotation == this.rotation && viewWidth == this.viewWidth && viewHeight == this.viewHeight;
        }

        public void set(int mediaWidth, int mediaHeight, int baseRotation, int userRotation, int viewWidth, int viewHeight) {
            this.sourceWidth = mediaWidth;
            this.sourceHeight = mediaHeight;
            this.baseRotation = baseRotation;
            this.rotation = userRotation;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
        }
    }
}
