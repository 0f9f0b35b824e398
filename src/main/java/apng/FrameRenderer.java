/*
 * Composites decoded frames onto one canvas-sized ARGB bitmap, following each frame's dispose and
 * blend ops. setSize must run first to allocate the working bitmap and the backup bitmap.
 * renderFrame then carries out the previous frame's disposal, records the current frame's
 * disposal, and draws the frame inside its own rectangle. dirtyRect, disposeMode and the backup
 * bitmap carry state from one call to the next, so frames must be rendered in order. The two SDK
 * branches differ only in how they reset the clip.
 */
package apng;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.util.Log;

/**
 * FrameRenderer is used to render single frame from a apng file
 */
public class FrameRenderer {
    private final Rect canvasRect = new Rect();
    /**
     * Area cleared at the start of the next call when disposeMode is 1.
     */
    private final Rect dirtyRect = new Rect();
    private Canvas frameCanvas;
    private Bitmap frameBitmap;
    private Canvas previousCanvas;
    /**
     * Backup of the canvas taken before a frame whose dispose op is 2; it is swapped in on the
     * next call.
     */
    private Bitmap previousBitmap;
    // 0 = none, 1 = clear to background, 2 = restore previous
    private byte disposeMode = 0;

    /**
     * Clips to the frame's rectangle; for example, a 10x20 frame at (5, 7) gets (5, 7, 15, 27).
     * Blend op 0 clears that area first, so the frame's pixels, transparent ones included, replace
     * what was there. Any other value draws over the existing pixels.
     */
    private void drawFrame(final FrameData frame, final Bitmap frameBitmap) {
        final int xOffset = frame.getXOffset(), yOffset = frame.getYOffset();
        final int sdkInt = getSdkInt();
        // From API 28 the clip is undone with save and restore, because clip ops that enlarge the
        // clip, such as Region.Op.REPLACE, are rejected for apps that target that level.
        if (sdkInt >= 28) {
            this.frameCanvas.save();
            Log.e("ApngFrameRender", "xoff = " + xOffset + " yOff = " + yOffset + " right " + (frame.getWidth() + xOffset) + " bottom = " + (frame.getHeight() + yOffset));
            this.frameCanvas.clipRect(xOffset, yOffset, frame.getWidth() + xOffset, frame.getHeight() + yOffset);
            // blend op 0: the frame replaces the area
            if (frame.getBlendOp() == 0) {
                this.frameCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            this.frameCanvas.drawBitmap(frameBitmap, xOffset, yOffset, null);
            this.frameCanvas.clipRect(this.canvasRect);
            this.frameCanvas.restore();
        } else {
            this.frameCanvas.clipRect(xOffset, yOffset, frame.getWidth() + xOffset, frame.getHeight() + yOffset);
            if (frame.getBlendOp() == 0) {
                this.frameCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            this.frameCanvas.drawBitmap(frameBitmap, xOffset, yOffset, null);
            this.frameCanvas.clipRect(this.canvasRect, Region.Op.REPLACE);
        }
    }

    /**
     * Runs before drawing. It first applies the disposal stored by the previous call, then stores
     * the new frame's op and does its preparation, so each disposal takes effect one frame late.
     */
    private void applyDispose(final FrameData frame) {
        if (this.disposeMode == 1) {
            if (getSdkInt() >= 28) {
                this.frameCanvas.save();
                this.frameCanvas.clipRect(this.dirtyRect);
                this.frameCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                this.frameCanvas.restore();
                this.frameCanvas.clipRect(this.canvasRect);
            } else {
                this.frameCanvas.clipRect(this.dirtyRect);
                this.frameCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                this.frameCanvas.clipRect(this.canvasRect, Region.Op.REPLACE);
            }
        } else if (this.disposeMode == 2) {
            // swap internal bitmap
            final Bitmap temp = this.frameBitmap;
            // The backup holds the canvas as it was before the previous frame, so the swap makes
            // that state current; the old working bitmap becomes the next backup target.
            this.frameBitmap = this.previousBitmap;
            this.previousBitmap = temp;
            this.frameCanvas.setBitmap(this.frameBitmap);
            this.previousCanvas.setBitmap(this.previousBitmap);
        }

        // Values other than 1 and 2 do nothing on the next call.
        this.disposeMode = frame.getDisposeOp();

        if (this.disposeMode == 1) {
            // record dirty rect
            final int xOffset = frame.getXOffset(), yOffset = frame.getYOffset();
            this.dirtyRect.set(xOffset, yOffset, xOffset + frame.getWidth(), yOffset + frame.getHeight());
        } else if (this.disposeMode == 2) {
            if (getSdkInt() >= 28) {
                this.previousCanvas.save();
                // backup from internal bitmap to back bitmap
                this.previousCanvas.clipRect(this.canvasRect);
                this.previousCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                this.previousCanvas.drawBitmap(this.frameBitmap, 0, 0, null);
                this.previousCanvas.restore();
            } else {
                // backup from internal bitmap to back bitmap
                this.previousCanvas.clipRect(this.canvasRect, Region.Op.REPLACE);
                this.previousCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                this.previousCanvas.drawBitmap(this.frameBitmap, 0, 0, null);
            }
        }

    }

    int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * set the png file's size
     */
    public void setSize(final int width, final int height) {
        // Bitmaps are rebuilt only when none exist or the size has changed. In every case
        // dirtyRect then covers the whole canvas and disposeMode is 1, so the next renderFrame
        // clears everything first; after setSize(100, 50) it clears 0, 0, 100, 50.
        if (this.frameBitmap == null || this.canvasRect.width() != width || this.canvasRect.height() != height) {
            releaseBitmaps();
            // create Internal bitmap and Canvas
            this.frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.previousBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.canvasRect.set(0, 0, width, height);
            if (this.frameCanvas == null) {
                this.frameCanvas = new Canvas(this.frameBitmap);
                this.previousCanvas = new Canvas(this.previousBitmap);
            } else {
                this.frameCanvas.setBitmap(this.frameBitmap);
                this.previousCanvas.setBitmap(this.previousBitmap);
            }
        }
        this.dirtyRect.set(0, 0, width, height);
        this.disposeMode = 1;
    }

    public void releaseBitmaps() {
        // setSize always allocates both bitmaps, so previousBitmap is non-null here too. After
        // this, setSize must run again before renderFrame.
        if (this.frameBitmap != null) {
            this.frameBitmap.recycle();
            this.previousBitmap.recycle();
            this.frameBitmap = null;
            this.previousBitmap = null;
        }
    }

    /**
     * render a frame to a reused bitmap. Do not recycle or modify the returned frame bitmap by the caller.
     *
     * @param frame The frame description returned by
     *              {@link ApngDecoder#readNextFrame()}.
     * @param input The decoded bitmap of the frame.
     * @return the rendered frame.
     */
    public Bitmap renderFrame(final FrameData frame, final Bitmap input) {
        applyDispose(frame);
        drawFrame(frame, input);
        // This is one of the two internal bitmaps. A dispose op 2 swap can make a later call
        // return the other one, and the content changes with every call.
        return this.frameBitmap;
    }
}
