/*
 * Keeps the crop rectangle, in rotated source pixels, that a pinned region maps to. Each setter
 * stores its input and calls recalculate only when a value actually changed, so the crop always
 * follows the latest view size, pin, media type, rotation and source size. recalculate chooses one
 * of three crops: a centered square, a centered crop shaped like the view, or the pin scaled from
 * image pixels to source pixels. isLayoutValid tells callers whether a crop was computed.
 */
package app.render;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import render.EditorConfig;
import render.MediaType;
import enjoy.log.Logger;
import util.DebugLog;

public class MediaPinLayoutHelper {
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int pinX = 0;
    private int pinY = 0;
    private int pinWidth = 0;
    private int pinHeight = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Holds the EditorConfig.isExporting value seen at the last setPin call.
     */
    private boolean lastFlag = false;
    private int rotation = 0;
    private int sourceWidth = 0;
    private int sourceHeight = 0;
    private MediaType mediaType = MediaType.Unknown;
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;

    /**
     * True means no crop applies, either because the pin is full frame or because a size is still
     * unknown. In that case the crop fields keep their previous values.
     */
    private boolean layoutValid = true;

    /**
     * All four sizes must be positive. With any of them zero, the crop math below would divide by
     * zero.
     */
    private boolean hasSourceSize() {
        return this.sourceWidth > 0 && this.sourceHeight > 0 && this.viewWidth > 0 && this.viewHeight > 0;
    }

    /**
     * An empty pin counts as full frame only while not exporting. For images, a pin at the origin
     * that spans the whole image also counts.
     */
    private boolean isFullFrame() {
        return !this.lastFlag && this.pinX == 0 && this.pinY == 0 && this.pinWidth == 0 && this.pinHeight == 0
                || this.mediaType == MediaType.Image && this.pinX == 0 && this.pinY == 0 && this.pinWidth == this.imageWidth && this.pinHeight == this.imageHeight;
    }

    // Computes the crop rectangle in rotated source coordinates
    private void recalculate() {
        if (isFullFrame() || !hasSourceSize()) {
            this.layoutValid = true;
            return;
        }
        this.layoutValid = false;

        Logger logger = Logger.INSTANCE;
        enjoy.log.EditorConfig config = EnVideoEditor.INSTANCE;
        logger.log(config.getLogCategory(), "MediaPinLayoutHelper", "topleftXloc=" + this.pinX + ",topleftYloc=" + this.pinY);
        logger.log(config.getLogCategory(), "MediaPinLayoutHelper", "adjustWidth=" + this.pinWidth + ",adjustHeight=" + this.pinHeight);
        logger.log(config.getLogCategory(), "MediaPinLayoutHelper", "srcWidth=" + this.sourceWidth + ",srcHeight=" + this.sourceHeight);
        logger.log(config.getLogCategory(), "MediaPinLayoutHelper", "rotation=" + this.rotation);

        // The crop is worked out in the frame after rotation, whose width and height the DebugLog
        // helpers derive from the source size and the normalised rotation.
        int effectiveRotation = DebugLog.normalizeRotation(this.rotation);
        int rotatedWidth = DebugLog.getRotatedWidth(this.sourceWidth, this.sourceHeight, effectiveRotation);
        int rotatedHeight = DebugLog.getRotatedHeight(this.sourceWidth, this.sourceHeight, effectiveRotation);

        float scaleFactor = 1.0f;
        // Pins arrive in image pixels, and the ratio of the shorter sides maps them to source
        // pixels. A 1080x1920 rotated source with a 540x960 image gives 2, so a pin at (10,20)
        // becomes (20,40). For video the factor stays 1.
        if (this.mediaType == MediaType.Image && this.imageWidth > 0 && this.imageHeight > 0) {
            scaleFactor = (float) ((Math.min(rotatedWidth, rotatedHeight) + 0.0d) / (Math.min(this.imageHeight, this.imageWidth) + 0.0d));
        }

        // An empty pin only reaches this point while exporting. With a square view it yields a
        // centered square whose side is the shorter rotated side. For 1920x1080 that is cropX
        // (1920-1080)/2 = 420, cropY 0 and side 1080.
        if (this.pinX == 0 && this.pinY == 0 && this.pinWidth == 0 && this.pinHeight == 0 && this.viewWidth == this.viewHeight) {
            this.cropX = rotatedWidth > rotatedHeight ? (rotatedWidth - rotatedHeight) / 2 : 0;
            this.cropY = rotatedWidth > rotatedHeight ? 0 : (rotatedHeight - rotatedWidth) / 2;
            int defaultCrop = rotatedWidth > rotatedHeight ? rotatedHeight : rotatedWidth;
            this.cropHeight = defaultCrop;
            this.cropWidth = defaultCrop;
        } else if (this.pinX == 0 && this.pinY == 0 && this.pinWidth == 0 && this.pinHeight == 0) {
            // With a non-square view, the source is scaled to cover the view along the axis with
            // the larger ratio, and the other axis is cropped evenly at both ends. For a 1000x500
            // view and a 1000x1000 source, the width ratio of 1 beats 0.5, giving cropY 250,
            // cropHeight 500 and cropWidth 1000.
            float middleWidthRatio = ((float) this.viewWidth) / ((float) rotatedWidth);
            float middleHeightRatio = ((float) this.viewHeight) / ((float) rotatedHeight);

            if (middleWidthRatio > middleHeightRatio) {
                this.cropX = 0;
                this.cropY = (int) ((((((float) rotatedHeight) * middleWidthRatio) - this.viewHeight) / (2.0f * middleWidthRatio)) + 0.0f);
                this.cropWidth = rotatedWidth;
                this.cropHeight = (int) (((float) this.viewHeight) / middleWidthRatio);
            } else {
                this.cropX = (int) ((((((float) rotatedWidth) * middleHeightRatio) - this.viewWidth) / (2.0f * middleHeightRatio)) + 0.0f);
                this.cropY = 0;
                this.cropWidth = (int) (((float) this.viewWidth) / middleHeightRatio);
                this.cropHeight = rotatedHeight;
            }
        } else {
            // An explicit pin is scaled and then truncated to whole pixels.
            this.cropX = (int) ((((float) this.pinX) + 0.0f) * scaleFactor);
            this.cropY = (int) ((((float) this.pinY) + 0.0f) * scaleFactor);
            this.cropWidth = (int) ((((float) this.pinWidth) + 0.0f) * scaleFactor);
            this.cropHeight = (int) ((((float) this.pinHeight) + 0.0f) * scaleFactor);
        }
    }

    public int getCropHeight() {
        return this.cropHeight;
    }

    public int getCropWidth() {
        return this.cropWidth;
    }

    public int getCropX() {
        return this.cropX;
    }

    public int getCropY() {
        return this.cropY;
    }

    public boolean isLayoutValid() {
        return this.layoutValid;
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        if (viewWidth != this.viewWidth || viewHeight != this.viewHeight) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            recalculate();
        }
    }

    public void setPin(int pinX, int pinY, int pinWidth, int pinHeight, int imageWidth, int imageHeight) {
        // A change in the exporting flag alone also triggers recalculate, because that flag
        // decides whether an empty pin means full frame.
        if (this.pinX != pinX || this.pinY != pinY || this.pinWidth != pinWidth
                || this.pinHeight != pinHeight || this.imageWidth != imageWidth
                || this.imageHeight != imageHeight || EditorConfig.isExporting != this.lastFlag) {
            this.pinX = pinX;
            this.pinY = pinY;
            this.pinWidth = pinWidth;
            this.pinHeight = pinHeight;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.lastFlag = EditorConfig.isExporting;
            recalculate();
        }
    }

    public void setMediaType(MediaType mediaType) {
        if (this.mediaType != mediaType) {
            this.mediaType = mediaType;
            recalculate();
        }
    }

    public void setRotation(int rotation) {
        if (rotation != this.rotation) {
            this.rotation = rotation;
            recalculate();
        }
    }

    public void setSourceSize(int sourceWidth, int sourceHeight) {
        if (sourceWidth != this.sourceWidth || sourceHeight != this.sourceHeight) {
            this.sourceWidth = sourceWidth;
            this.sourceHeight = sourceHeight;
            recalculate();
        }
    }
}
