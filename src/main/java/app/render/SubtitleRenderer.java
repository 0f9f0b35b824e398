/*
 * Turns subtitle text into a GL texture and a matching quad mesh. drawSubtitle measures the lines
 * with TextRenderer and draws them into a reused ARGB_4444 bitmap. Any part wider than the canvas
 * limit is drawn into a second bitmap and pasted in. renderToTexture then copies that bitmap into
 * the texture line by line, splitting lines wider than a page into extra texture rows, and adds
 * one quad per slice that puts it back in place in device coordinates. It recycles the bitmap
 * afterwards, so each drawSubtitle feeds one upload. Drawing, styling, recycling and uploading all
 * lock on the renderer.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import enjoy.log.EditorConfig;
import enjoy.log.Logger;
import util.DebugLog;

public class SubtitleRenderer {
    int bitmapWidth = 0;
    int bitmapHeight = 0;
    Bitmap bitmap;
    Canvas canvas;
    SubtitleLineMetrics layout;
    private float scale = 1.0f;
    TextRenderer textLayout;
    boolean ready = false;

    public SubtitleRenderer() {
        this.textLayout = new TextRenderer();
    }

    private void createFrameBuffer(int width, int height) {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            int diffWidth = this.bitmap.getWidth() - width;
            int diffHeight = this.bitmap.getHeight() - height;
            // Reuse the current bitmap if it is only slightly larger
            if (diffWidth < 100 && diffWidth >= 0 && diffHeight < 100 && diffHeight >= 0) {
                return;
            }
            this.bitmap.recycle();
        }
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        this.canvas = new Canvas(this.bitmap);
        this.canvas.drawColor(0);

        Logger logger = Logger.INSTANCE;
        EditorConfig config = EnVideoEditor.INSTANCE;
        logger.log(config.getLogCategory(), "SubtitleDynalNew", "createFrameBuffer bitmap resolution:" + this.bitmap.getWidth() + "-" + this.bitmap.getHeight());
        logger.log(config.getLogCategory(), "SubtitleDynalNew", "canvas max bitmap resolution:" + this.canvas.getMaximumBitmapWidth() + "-" + this.canvas.getMaximumBitmapHeight());
    }

    /**
     * Each line needs one texture row per full page of width, plus one more when the remainder is
     * at least stridePadding. A 5000 pixel line on 2048 pixel pages gives 2 full rows plus a 904
     * pixel remainder, so 3 rows. This matches the upload loop, which stops once fewer than 10
     * pixels remain.
     */
    private int computeTextureHeight(int pageWidth, int stridePadding) {
        int totalHeight = 0;
        for (int lineIndex = 0; lineIndex < this.layout.getLineCount(); lineIndex++) {
            int pagesPerLine = this.layout.getLineWidth(lineIndex) / pageWidth;
            if (this.layout.getLineWidth(lineIndex) % pageWidth >= stridePadding) {
                pagesPerLine++;
            }
            totalHeight += pagesPerLine * this.layout.getCellHeight(lineIndex);
        }
        return SubtitleLineMetrics.roundUpEven(totalHeight);
    }

    private void loadBitmapToTexture(QuadMeshBuilder vertexMesh, int texId) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "SubtitleDynalNew", "loadBitmapToTexture");
        // Reading the error first clears any pending GL error flag, so the check after the bind is
        // not confused by an earlier error. 3553 is GL_TEXTURE_2D.
        GLES20.glGetError();
        GLES20.glBindTexture(3553, texId);
        DebugLog.checkGlError("bindTexture");

        // Lines wider than a page are split into several rows of the texture
        int targetPageWidth = this.layout.getMaxLineWidth();
        // Pages are capped at 2048 pixels, or 3072 when the area divided by 2048 exceeds 4096. A
        // width of 5000 with a height of 2000 gives 4882, so 3072 is used.
        if (targetPageWidth > 2048) {
            if ((this.layout.getMaxLineWidth() * this.layout.getTotalHeight()) / 2048 > 4096) {
                targetPageWidth = 3072;
            } else {
                targetPageWidth = 2048;
            }
        }

        int computedPageHeight = computeTextureHeight(targetPageWidth, 10);
        int pageWidth = targetPageWidth;

        // Allocates RGBA unsigned-byte storage with no data. The slices below fill it row by row
        // through texSubImage2D.
        GLES20.glTexImage2D(3553, 0, 6408, pageWidth, computedPageHeight, 0, 6408, 5121, null);
        float fullWidth = this.layout.getMaxLineWidth();
        int fullHeight = this.layout.getTotalHeight();
        vertexMesh.clear();
        int currentY = 0;
        int lineIndex = 0;
        while (lineIndex < this.layout.getLineCount()) {

            int chunkWidth;
            int offsetY = this.layout.getStartOffset(lineIndex);
            int cellHeight = this.layout.getCellHeight(lineIndex);
            int currentLineWidth = this.layout.getLineWidth(lineIndex);

            float beginX = 0.0f;
            // Alignment 2 shifts narrower lines by half the spare width, centering them. Alignment
            // 3 shifts them by the whole spare width. The shift is stored as a fraction of the
            // full width.
            if (this.textLayout.getAlignment() == 2) {
                beginX = ((float) ((this.layout.getMaxLineWidth() - currentLineWidth) / 2)) / fullWidth;
            } else if (this.textLayout.getAlignment() == 3) {
                beginX = ((float) (this.layout.getMaxLineWidth() - currentLineWidth)) / fullWidth;
            }

            boolean flipHorizontal = false;
            boolean flipVertical = false;
            // The padding value selects mirroring: 1 is horizontal, 2 is both and 3 is vertical.
            switch (this.textLayout.getPadding()) {
                case 1:
                    flipHorizontal = true;
                    break;
                case 2:
                    flipVertical = true;
                    flipHorizontal = true;
                    break;
                case 3:
                    flipVertical = true;
                    break;
            }

            int copyOffsetX = 0;
            while (currentLineWidth >= 10 && !this.bitmap.isRecycled()) {
                if (currentLineWidth > pageWidth) {
                    chunkWidth = pageWidth;
                } else {
                    chunkWidth = currentLineWidth;
                }

                // Copies the slice at (copyOffsetX, offsetY), sized chunkWidth by cellHeight, into
                // the texture's left edge at row currentY.
                GLUtils.texSubImage2D(3553, 0, 0, currentY, Bitmap.createBitmap(this.bitmap, copyOffsetX, offsetY, chunkWidth, cellHeight));

                float beginV = currentY / ((float) computedPageHeight);
                currentY += cellHeight;

                // Positions start as 0..1 fractions of the full subtitle bitmap, with v flipped
                // because bitmap rows run downward. They are then mapped to -1..1. In a 100 pixel
                // tall bitmap, a 50 pixel cell at offset 0 spans y from 0 to 1.
                float uLeft = ((float) copyOffsetX / fullWidth) + beginX;
                float uRight = beginX + (((float) (copyOffsetX + chunkWidth)) / fullWidth);
                float vTop = 1.0f - (((float) (offsetY + cellHeight)) / ((float) fullHeight));
                float vBottom = 1.0f - (((float) offsetY) / ((float) fullHeight));

                float vertexLeft = (uLeft * 2.0f) - 1.0f;
                float vertexRight = (uRight * 2.0f) - 1.0f;
                float vertexTopLocal = (vTop * 2.0f) - 1.0f;
                float vertexBottomLocal = (vBottom * 2.0f) - 1.0f;

                float textureLeft = 0.0f / ((float) pageWidth);
                float textureRight = ((float) chunkWidth) / ((float) pageWidth);
                // Texture v picks this slice's row band within the page-sized texture and is
                // flipped the same way.
                float textureTop = 1.0f - (currentY / ((float) computedPageHeight));
                float textureBottom = 1.0f - beginV;

                vertexMesh.addQuad(vertexLeft, vertexRight, vertexTopLocal, vertexBottomLocal, textureLeft, textureRight, textureTop, textureBottom, flipHorizontal, flipVertical);

                currentLineWidth -= chunkWidth;
                // Advancing by pageWidth equals chunkWidth except on the last slice, after which
                // fewer than 10 pixels remain and the loop ends.
                copyOffsetX += pageWidth;
            }

            lineIndex = lineIndex + 1;
        }

        vertexMesh.draw();
    }

    public void drawSubtitle(String subtitle) {
        String[] subtitleLines = subtitle.split("\n");
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "SubtitleDynalNew", "drawSubtitle");
        synchronized (this) {
            try {
                this.layout = this.textLayout.measure(subtitleLines);
                this.bitmapWidth = this.layout.getMaxLineWidth();
                this.bitmapHeight = this.layout.getTotalHeight();
                // The bitmap must exist at the measured size before any text is drawn into it.
                createFrameBuffer(this.bitmapWidth, this.bitmapHeight);
                this.scale = ((float) this.bitmapWidth) / ((float) this.bitmapHeight);
                this.bitmap.eraseColor(0);
                this.textLayout.drawText(subtitleLines, this.layout, this.canvas, 0.0f);
                try {
                    // Text beyond the canvas limit is drawn separately and copied in
                    if (this.canvas.getMaximumBitmapWidth() < this.layout.getMaxLineWidth()) {
                        int tmpWidth = this.layout.getMaxLineWidth() - this.canvas.getMaximumBitmapWidth();
                        int tmpHeight = this.layout.getTotalHeight();
                        Bitmap tmpBitmap = Bitmap.createBitmap(tmpWidth, tmpHeight, Bitmap.Config.ARGB_4444);
                        Canvas tmpCanvas = new Canvas(tmpBitmap);
                        tmpCanvas.drawColor(0);
                        tmpBitmap.eraseColor(0);
                        this.textLayout.drawText(subtitleLines, this.layout, tmpCanvas, this.canvas.getMaximumBitmapWidth());

                        int[] tmpBuffer = new int[tmpWidth * tmpHeight];
                        tmpBitmap.getPixels(tmpBuffer, 0, tmpWidth, 0, 0, tmpWidth, tmpHeight);
                        this.bitmap.setPixels(tmpBuffer, 0, tmpWidth, this.canvas.getMaximumBitmapWidth(), 0, tmpWidth, tmpHeight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "SubtitleDynalNew", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "SubtitleDynalNew", e.toString());
            }
        }
    }


    public float getScale() {
        return this.scale;
    }

    public void recycleBitmap() {
        synchronized (this) {
            if (!(this.bitmap == null || this.bitmap.isRecycled())) {
                this.bitmap.recycle();
            }
            this.bitmap = null;
        }
    }

    public void setStyle(TextRenderer.TextStyle style) {
        synchronized (this) {
            this.textLayout.setStyle(style);
        }
    }

    public boolean renderToTexture(QuadMeshBuilder vertexMesh, int texId) {
        synchronized (this) {
            // Uploads only when a bitmap exists. It is then recycled in every case and true is
            // returned, so a second call without a new drawSubtitle uploads nothing.
            if (!(this.bitmap == null || this.bitmap.isRecycled())) {
                loadBitmapToTexture(vertexMesh, texId);
            }
        }
        recycleBitmap();
        return true;
    }
}
