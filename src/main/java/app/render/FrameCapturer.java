/*
 * Reads the currently bound GL framebuffer into an ARGB_8888 Bitmap through one static direct
 * ByteBuffer that every call shares. capture evens the size, grows the buffer when it is too
 * small, reads RGBA pixels, copies them into a bitmap and flips it upright. getBuffer allocates
 * the buffer lazily, at no less than the default editor size. It must run on a thread with a
 * current GL context, because glReadPixels reads from that context.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import enjoy.log.Logger;
import render.EditorConfig;

public abstract class FrameCapturer {

    /**
     * This grows but never shrinks; capture replaces it when a frame needs more than its capacity.
     */
    static ByteBuffer buffer = null;

	static int[] scratch = new int[4];

    public static String tag = "FrameCapturer";

    public FrameCapturer() {
    }

	public static void clearBuffer() {
		if( buffer != null )
            buffer.clear();
	}


	private static void readPixels(int w, int h, ByteBuffer buffer) {
		// glReadPixels writes from the start, and copyPixelsFromBuffer later reads from the
		// current position, which must also be zero.
		buffer.position(0);
		GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, buffer);
	}

    public static Bitmap capture(int surfaceW, int surfaceH) {
		Bitmap bmp = null;
		// Integer division rounds each side down to an even number, e.g. 1081x721 becomes
		// 1080x720.
		int w = surfaceW / 2 * 2;
		int h = surfaceH / 2 * 2;

        Logger.INSTANCE.log(
                EnVideoEditor.INSTANCE.getLogCategory(),
                tag,
                "captureFrameToBitmap w:" + w + " h:" + h
        );

		ByteBuffer buffer = getBuffer();
		// Each RGBA pixel takes four bytes; e.g. 1920x1080 needs 8,294,400 bytes, so a smaller
		// buffer is replaced with one of 8,294,528 bytes including the 128 spare.
		if (buffer != null && buffer.capacity() < w * h * 4) {
			buffer = ByteBuffer.allocateDirect(w * h * 4 + 128).order(ByteOrder.nativeOrder());
			FrameCapturer.buffer = buffer;
		}
		readPixels(w, h, buffer);
		if(buffer != null) {
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			if(bmp != null && !bmp.isRecycled())
			{
				bmp.copyPixelsFromBuffer(buffer);
				// GL rows start at the bottom, so flip the image vertically
				Matrix matrix = new Matrix();
				// Mirroring x and then rotating 180 degrees maps (x, y) to (x, -y).
				matrix.postScale(-1, 1);
				matrix.postRotate(180);

				Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);

				// The intermediate bitmap is recycled at once, so only the flipped copy holds
				// pixel memory.
				if(!bmp.isRecycled()) {
					bmp.recycle();
					bmp = null;
				}
				bmp = bmp2;

				// clear resets position and limit, not the bytes, so the next capture starts at
				// position zero.
				clearBuffer();
				return bmp;
			}
		}
		return null;
	}

    public static ByteBuffer getBuffer()
    {
        if (buffer == null) {
            allocateBuffer();
        }
        return buffer;
    }

    private static void allocateBuffer() {
        if (buffer == null)
        {
            // The size test and the allocation below use the editor width and height.
            if ((EnVideoEditor.INSTANCE.getWidth() *
                    EnVideoEditor.INSTANCE.getHeight() <= 
                    EditorConfig.defaultWidth *
                    EditorConfig.defaultHeight))
            {
                // The buffer holds four bytes per pixel with 128 spare bytes; a later larger
                // capture regrows it.
                buffer = ByteBuffer.allocateDirect(EditorConfig.defaultWidth * EditorConfig.defaultHeight * 4 + 128)
                        .order(ByteOrder.nativeOrder());
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(),
                        tag,
                        "outbuf is allocated size " + EditorConfig.defaultWidth
                                + " x " + EditorConfig.defaultHeight + "32bit");
            }
            else
            {
                // The editor area is larger than the default, so the buffer is sized to the editor
                // instead.
                buffer = ByteBuffer
                        .allocateDirect(
                                EnVideoEditor.INSTANCE.getWidth()
                                        * EnVideoEditor.INSTANCE.getHeight()
                                        * 4 + 128)
                        .order(ByteOrder.nativeOrder());
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(),
                        tag,
                        "outbuf is allocated size " + EnVideoEditor.INSTANCE.getWidth()
                                + " x " + EnVideoEditor.INSTANCE.getHeight()
                                + "32bit");
            }
        }
    }
}
