/*
 * Keeps a zoom and a pan offset for showing content inside a view, both in units of the view's
 * shorter side, and derives the visible region in content pixels. setSize must come first: until
 * view and content sizes are all positive, pan, zoomAt and setCropRect return early and
 * clampOffset does nothing. Each mutator that gets past that check ends in clampOffset, which
 * either refits and recenters when a reset is pending or limits zoom, closes edge gaps and
 * rebuilds the rectangles the bounds getters read.
 */
package app.render;

import android.graphics.PointF;
import android.graphics.RectF;

import render.EditorConfig;
import util.DebugLog;

/**
 * Maps between user zoom/pan coordinates and screen pixels for the editor canvas.
 */
public class ViewTransform
{
    // fit scale lower ratio
    private float minZoom;

    // fit scale upper ratio
    private float maxZoom;

    /**
     * View width and height divided by the view's shorter side; a 1080 x 1920 view gives 1 and
     * about 1.78.
     */
    private float fitWidth;
    private float fitHeight;

    /**
     * Length of the content's shorter side in units of the view's shorter side; clampOffset treats
     * the content as imgRatio times zoom in those units.
     */
    private float zoom;
    // content aspect ratio normalized to its shorter side
    private float contentRatioX;
    private float contentRatioY;

    private int viewWidth;
    private int viewHeight;
    private int contentWidth;
    private int contentHeight;

    private int maxWidth;
    private int maxHeight;

    private int rotation;

    private float displayScale = 1f;

    /**
     * Content center relative to the view center, in view-shorter-side units; getViewCenterX and
     * getViewCenterY turn it back into pixels.
     */
    private PointF offset;
    private boolean needsReset;

    /**
     * Chooses the reset zoom: false takes the smaller ratio so the whole content fits, true the
     * larger so it covers the view.
     */
    private boolean fitMode;

    // content bounds in view-normalized units
    private RectF contentRect;
    // visible area in content pixels
    private RectF visibleRect;

    public ViewTransform() {
        offset = new PointF();
        zoom = 1.0f;
        rotation = 0;

        needsReset = true;
        fitMode = false;

        contentRect = new RectF();
        visibleRect = new RectF();
    }

    /**
     * True once both view and content sizes are known.
     */
    private boolean hasSize() {
        return viewWidth > 0 && viewHeight > 0
                && contentWidth > 0 && contentHeight > 0;
    }

    private void updateScale() {
        if (!hasSize()) return;

        int           vMin = Math.min(viewWidth, viewHeight);
        int           cMin = Math.min(contentWidth, contentHeight);

        // With a 1080 x 1920 view and 1920 x 1080 content, fit is (1, 1.78) and content ratio
        // (1.78, 1), so minZoom is 0.25 / 1.78, about 0.14, and maxZoom is 4 * 1.78 / 1, about
        // 7.1.
        fitWidth = viewWidth / (float) vMin;
        fitHeight = viewHeight / (float) vMin;

        contentRatioX = contentWidth / (float) cMin;
        contentRatioY = contentHeight / (float) cMin;

        //
        // Set main zooming characteristics
        //

        minZoom = 0.25f / Math.max(contentRatioX, contentRatioY);

        float MAX_DISPLAY_RATIO = 4.0f;

        maxZoom = MAX_DISPLAY_RATIO * Math.max(fitWidth, fitHeight) / Math.min(contentRatioX, contentRatioY);

        // scale from content size to the maximum display size
        if (contentWidth > 0 && contentHeight > 0) {
            // displayScale maps content pixels to the largest display size, limited by the tighter
            // axis: 3840 x 2160 content for a 1920 x 1080 maximum gives 0.5.
            float factorX      = maxWidth / (float) contentWidth;
            float factorY      = maxHeight / (float) contentHeight;

            displayScale = Math.min(factorX, factorY);
        } else {
            displayScale = 1f;
        }

        clampOffset();
    }

    private void clampOffset() {
        if (!hasSize()) return;

        // content ratio with rotation applied
        float[] imgRatio = DebugLog.getRotatedRatio(contentRatioX, contentRatioY, rotation);

        // vMin here is the content's shorter side, used below to turn view units into content
        // pixels.
        int vMin = Math.min(contentWidth, contentHeight);

        if (needsReset) {
            if (!fitMode) {
                offset.x = 0;
                offset.y = 0;

                // With fit (1, 1.78) and a rotated ratio of (1.78, 1), zoom is min(0.5625, 1.78) =
                // 0.5625, so the content is exactly one view width wide.
                zoom = Math.min(fitWidth / imgRatio[0], fitHeight / imgRatio[1]);
            } else {
                offset.x = 0;
                offset.y = 0;

                zoom = Math.max(fitWidth / imgRatio[0], fitHeight / imgRatio[1]);
            }
            // Both rectangles are zeroed, so the bounds getters return 0 until a later call takes
            // the clamping branch.
            contentRect.right = 0;
            contentRect.bottom = 0;
            contentRect.left = 0;
            contentRect.top = 0;

            visibleRect.right = 0;
            visibleRect.bottom = 0;
            visibleRect.left = 0;
            visibleRect.top = 0;

        } else {
            float     actualWidth  = imgRatio[0];
            float     actualHeight = imgRatio[1];

            //
            // Detect if we zoomed outside of allowed bounds
            //

            float positionHalf;
            float viewCenterHalf, curImgWidthH, curImgHeightH;
            positionHalf = fitWidth / 2.0f;
            viewCenterHalf = fitHeight / 2.0f;

            // clamp to reasonable zoom levels, allowed zoom range depends
            // on source aspect ratio
            zoom = Math.max(zoom, minZoom);
            zoom = Math.min(zoom, maxZoom);

            curImgWidthH = actualWidth * zoom / 2.0f;
            curImgHeightH = actualHeight * zoom / 2.0f;

            //
            // Is the content smaller than the view in both directions?
            //

            boolean correctLeft = false;

            // When the content is smaller than the view on both axes, zoom is raised back to the
            // fit level, overriding a lower minZoom.
            if (actualWidth * zoom < fitWidth) {
                if (actualHeight * zoom < fitHeight) {
                    correctLeft = true;
                }
            }

            if (correctLeft) {
                zoom = Math.min(fitWidth / actualWidth, fitHeight / actualHeight);

                curImgWidthH = actualWidth * zoom / 2.0f;
                curImgHeightH = actualHeight * zoom / 2.0f;
            }

            //
            // Shift the offset to close gaps between content and view edges
            //

            float LeftGap = positionHalf - (offset.x + curImgWidthH);
            // LeftGap is positive when the content's right edge falls short of the view's right
            // edge, RightGap when its left edge lies inside the view's left edge.
            float RightGap = (offset.x - curImgWidthH) + positionHalf;

            // With one gap, the offset moves by the smaller magnitude: view half 0.5, content half
            // 1 and offset -0.7 give gaps 0.2 and -1.2, so the offset becomes -0.5. With both gaps
            // it recenters at 0.
            if (LeftGap > 0 || RightGap > 0) {
                boolean hasNoGaps = !((LeftGap > 0) && (RightGap > 0));

                if (hasNoGaps) {
                    if (LeftGap > 0) {
                        offset.x += Math.min(Math.abs(LeftGap), Math.abs(RightGap));
                    } else {
                        offset.x -= Math.min(Math.abs(LeftGap), Math.abs(RightGap));
                    }
                } else {
                    offset.x = 0;
                }
            }

            // Same correction vertically, using half of fitHeight.
            LeftGap = viewCenterHalf - (offset.y + curImgHeightH);
            RightGap = (offset.y - curImgHeightH) + viewCenterHalf;

            if (LeftGap > 0 || RightGap > 0) {
                boolean hasNoGaps = !((LeftGap > 0) && (RightGap > 0));
                if (hasNoGaps) {
                    if (LeftGap > 0) {
                        offset.y += Math.min(Math.abs(LeftGap), Math.abs(RightGap));
                    } else {
                        offset.y -= Math.min(Math.abs(LeftGap), Math.abs(RightGap));
                    }
                } else {
                    offset.y = 0;
                }
            }

            //
            // Renew crop rectangle
            //

            contentRect.left = offset.x - curImgWidthH;
            contentRect.right = offset.x + curImgWidthH;

            contentRect.top = offset.y - curImgHeightH;
            contentRect.bottom = offset.y + curImgHeightH;

            // calculate cropping relative to the image

            visibleRect.left = vMin * (-positionHalf - contentRect.left) / zoom;
            // View edges measured from the content's left edge, divided by zoom and multiplied by
            // the content's shorter side, give content pixels: half 0.5, left -0.5, zoom 0.5625
            // and 1080 give 0 to 1920.
            visibleRect.right = vMin * (positionHalf - contentRect.left) / zoom;

            visibleRect.top = vMin * (-viewCenterHalf - contentRect.top) / zoom;
            visibleRect.bottom = vMin * (viewCenterHalf - contentRect.top) / zoom;
        }
    }

    public float getBottom(boolean inDisplayScale) {
        return inDisplayScale ? visibleRect.bottom * displayScale : visibleRect.bottom;
    }

    public float getBoundsHeight(boolean inDisplayScale) {
        return getBottom(inDisplayScale) - getTop(inDisplayScale);
    }

    public float getRight(boolean inDisplayScale) {
        return inDisplayScale ? visibleRect.right * displayScale : visibleRect.right;
    }

    public float getTop(boolean inDisplayScale) {
        return inDisplayScale ? visibleRect.top * displayScale : visibleRect.top;
    }

    public float getBoundsWidth(boolean inDisplayScale) {
        return getRight(inDisplayScale) - getLeft(inDisplayScale);
    }

    public float getLeft(boolean inDisplayScale) {
        return inDisplayScale ? visibleRect.left * displayScale : visibleRect.left;
    }

    public void getOffset(PointF offset) {
        offset.set(this.offset);
    }

    public float getViewCenterX() {
        return viewWidth / 2.f + offset.x * Math.min(viewWidth, viewHeight);
    }

    public float getViewCenterY() {
        return viewHeight / 2.f + offset.y * Math.min(viewWidth, viewHeight);
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Screen pixels per content pixel: zoom times the view's shorter side over the content's; zoom
     * 0.5625 with both sides 1080 gives 0.5625. Without a content size, zoom is returned
     * unchanged.
     */
    public float getFitZoom() {
        int vMin = Math.min(contentWidth, contentHeight);

        if (vMin <= 0) {
            return zoom;
        } else {
            return zoom * (Math.min(viewWidth, viewHeight) / (float) vMin);
        }
    }

    public int toImageX(float x) {
        return (int) (Math.abs(x - this.offset.x) * Math.min(viewWidth, viewHeight));
    }

    public int toImageY(float y) {
        return (int) (Math.abs(y - this.offset.y) * Math.min(viewWidth, viewHeight));
    }

    public void reset() {
        needsReset = true;

        clampOffset();
    }

    public void setFitMode(boolean fit) {
        // Turning fit off does not request a reset, so the current zoom is only clamped.
        fitMode = fit;

        if (fit) {
            needsReset = true;
        }

        clampOffset();
    }

    public void setCropRect(int x, int y, int w, int h, int rotation, boolean applyDisplayScale) {
        this.rotation = rotation;
        // fitMode follows EditorConfig.isExporting here, replacing any value set through
        // setFitMode, and is stored even when sizes are unknown.
        this.fitMode = EditorConfig.isExporting;

        if (!hasSize()) return;

        // An all-zero rect, or one with a non-positive width or height, asks for a reset.
        if (x == 0 && y == 0 && w == 0 && h == 0) {
            needsReset = true;
        } else if (w > 0 && h > 0) {
            needsReset = false;

            int vMin = Math.min(contentWidth, contentHeight);

            float scale = applyDisplayScale ? displayScale : 1.0f;

            // rotated content
            float[] imgRatio = DebugLog.getRotatedRatio(contentRatioX, contentRatioY, rotation);

            // Picks the zoom at which the crop width fills the view width: fit 1, shorter side
            // 1080, scale 1 and w 960 give 1.125.
            zoom = fitWidth * vMin * scale / w;
            zoom = Math.max(zoom, minZoom);
            zoom = Math.min(zoom, maxZoom);

            // Places the content so its left edge lies x / scale content pixels, converted to view
            // units, left of the view's left edge; likewise for y at the top.
            offset.x = imgRatio[0] / 2.0f * zoom - (x / scale * zoom / vMin + fitWidth / 2.0f);
            offset.y = imgRatio[1] / 2.0f * zoom - (y / scale * zoom / vMin + fitHeight / 2.0f);
        } else {
            needsReset = true;
        }

        clampOffset();
    }

    /**
     * pan coordinates
     */
    public void pan(float dx, float dy) {
        if (!hasSize()) return;

        int vMin = Math.min(viewWidth, viewHeight);

        // Drag distances in pixels become view-shorter-side units; any pan cancels a pending
        // reset.
        offset.x += (dx / vMin);
        offset.y += (dy / vMin);

        needsReset = false;

        clampOffset();
    }

    public void setRotation(int displayRotation) {
        rotation = displayRotation;

        clampOffset();
    }

    /**
     * centerX and centerY are pixels from the view center. The offset is scaled about that point
     * so it stays fixed on screen: zoom 1 to 2 about 0.2 moves offset 0 to -0.2.
     */
    public void zoomAt(float lastZoom, float centerX, float centerY) {
        if (!hasSize()) return;

        float vMin = Math.min(viewWidth, viewHeight);

        centerX /= vMin;
        centerY /= vMin;

        lastZoom = Math.min(lastZoom, maxZoom);
        lastZoom = Math.max(lastZoom, minZoom);

        float deltaZoom = lastZoom / this.zoom;

        offset.x = ((offset.x - centerX) * deltaZoom) + centerX;
        offset.y = ((offset.y - centerY) * deltaZoom) + centerY;

        zoom = lastZoom;

        needsReset = false;

        clampOffset();
    }

    public void zoomAtCenter(float lastZoom, float centerX, float centerY) {
        zoomAt(lastZoom, centerX - viewWidth / 2.0f, centerY - viewHeight / 2.0f);
    }

    public void setSize(int width, int height, int contentW, int contentH, int screenW, int screenH) {
        this.viewWidth = width;
        this.viewHeight = height;

        this.contentWidth = contentW;
        this.contentHeight = contentH;

        this.maxWidth = screenW;
        this.maxHeight = screenH;

        // Content dimensions are swapped when their orientation differs from the screen's: 1920 x
        // 1080 content on a portrait screen is treated as 1080 x 1920; the view size is not
        // swapped.
        if (contentW > contentH && screenW < screenH || contentW < contentH && screenW > screenH) {
            this.contentWidth = contentH;
            this.contentHeight = contentW;
        }

        updateScale();
    }
}
