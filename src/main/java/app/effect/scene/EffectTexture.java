/*
 * Decodes an image file into a Bitmap, uploads it as a GL texture, and queues the texture id for
 * later deletion. The expected order is loadBitmap, then uploadToGl where a GL context is current,
 * then release, then the static deleteAllTextures. loadBitmap picks decode config and sample size
 * from the stage, the editor's short side and device memory. uploadToGl creates the texture, fills
 * it from the bitmap and then recycles the bitmap. release puts the handle in a static queue
 * shared by every instance, which deleteAllTextures deletes in one GL call and clearPending
 * empties without deleting.
 */
package app.effect.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyBitmapFactory;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil;

import java.util.Vector;

import enjoy.log.Logger;
import render.MediaPin;

public class EffectTexture {
    /**
     * Holds GL texture ids as Integer objects, added by release; entries stay until
     * deleteAllTextures or clearPending empties the queue.
     */
    static Vector pendingTextures = new Vector();
    /**
     * Incremented by every stage 2 or 3 load and decremented by release of a stage 2 texture; its
     * value is printed in the load log.
     */
    static int liveTextureCount = 0;
    static String logTag = "FxTexture";
    public Bitmap bitmap = null;
    public String path = "";
    public int textureId = -1;
    public int wrapMode = 33071;
    /**
     * Stays -1 until uploadToGl gets a texture id; any value of 0 or above makes later uploadToGl
     * calls return at once.
     */
    int glHandle = -1;
    /**
     * Stage given to the last loadBitmap call; release reads it to decide whether to decrement
     * liveTextureCount.
     */
    int loadStage = 0;

    /**
     * Makes no GL call, so the ids dropped here are not deleted by this method.
     */
    public static void clearPending() {
        pendingTextures.clear();
    }

    /**
     * Converts each queued entry back to an int through its string form, then deletes all of them
     * in a single glDeleteTextures call. That is a GLES call and needs a current GL context. An
     * empty queue returns before any GL work.
     */
    public static void deleteAllTextures() {
        int size = pendingTextures.size();
        if (size <= 0) {
            return;
        }
        int[] ids = new int[size];
        Object[] handles = pendingTextures.toArray();
        for (int i = 0; i < size; i++) {
            ids[i] = Integer.parseInt(handles[i].toString());
        }
        GLES20.glDeleteTextures(size, ids, 0);
        pendingTextures.clear();
    }

    /**
     * Decodes the bitmap at {@link #path}. Stages 2 and 3 choose a sample size from the
     * editor size; other stages, and any failure there, use the generic decode below.
     */
    public void loadBitmap(int stage) {
        this.loadStage = stage;
        if (this.loadStage == 2 || this.loadStage == 3) {
            try {
                liveTextureCount++;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // Stage 2 drops to ARGB_4444 when the short side is below 720, total memory is
                // under 1024 MB, or max heap is under 256. Otherwise the decoder's default config
                // is kept.
                if (2 == this.loadStage && (Math.min(EnVideoEditor.INSTANCE.getWidth(), EnVideoEditor.INSTANCE.getHeight()) < 720 || FileUtil.getTotalMemoryMB(ContextUtilKt.appContext) < 1024.0d || FileUtil.getMaxHeapMemory() < 256.0d)) {
                    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                }
                // Stays 1 for stage 2, and for stage 3 when reading the image size throws.
                int[] sampleSize = {1};
                if (3 == this.loadStage) {
                    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    int minSide = Math.min(EnVideoEditor.INSTANCE.getWidth(), EnVideoEditor.INSTANCE.getHeight());
                    try {
                        int[] imageInfo = GraphicUtil.getImageInfo(this.path);
                        int imageWidth = imageInfo[0];
                        int imageHeight = imageInfo[1];
                        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "FxTexture.LoadBitmap imageWidth:" + imageWidth + " | " + imageHeight + " * " + this.path);
                        // Above 720 the sample size is image width over short side, rounded. A
                        // width of 4000 on a 1080 short side gives 3.70, which rounds to 4. This
                        // branch decodes and returns itself, skipping the shared decode below.
                        if (minSide > 720) {
                            int roundedSampleSize = Math.round((float) imageWidth / minSide);
                            sampleSize[0] = roundedSampleSize;
                            options.inSampleSize = roundedSampleSize;
                            this.bitmap = EnjoyBitmapFactory.decodeFile(this.path, options);
                            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "FxTexture.LoadBitmap bitmap Width=" + this.bitmap.getWidth() + " | " + this.bitmap.getHeight() + " | opt.inSampleSize= " + options.inSampleSize + " | bitmap.getByteCount= " + this.bitmap.getByteCount());
                            return;
                        } else {
                            // At 720 or below, the target is twice the short side, capped at 1024,
                            // and integer division gives the sample. A 480 short side gives a
                            // target of 960, and a width of 3000 gives 3. A width of 800 gives 0,
                            // which is raised to 1.
                            int targetSize = minSide * 2;
                            if (targetSize > 1024) {
                                targetSize = 1024;
                            }
                            sampleSize[0] = imageWidth / targetSize;
                            if (sampleSize[0] == 0) {
                                sampleSize[0] = 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Shared decode for stage 2, and for stage 3 at a short side of 720 or below.
                options.inSampleSize = sampleSize[0];
                this.bitmap = EnjoyBitmapFactory.decodeFile(this.path, options);
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "FxTexture.LoadBitmap decodeFile bitmap Width=" + this.bitmap.getWidth() + " | " + this.bitmap.getHeight() + " | opt.inSampleSize= " + options.inSampleSize + " | bitmap.getByteCount= " + this.bitmap.getByteCount() + " | opt.inPreferredConfig: " + options.inPreferredConfig + " | " + liveTextureCount);
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
            } catch (OutOfMemoryError e3) {
                e3.printStackTrace();
            }
        }
        // If getImageInfo throws, both sizes stay 0, and those zeros are what computeSampleSizes
        // receives.
        int imageWidth = 0;
        int imageHeight = 0;
        try {
            int[] imageInfo2 = GraphicUtil.getImageInfo(this.path);
            imageWidth = imageInfo2[0];
            imageHeight = imageInfo2[1];
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "FxTexture.LoadBitmap imageWidth:" + imageWidth + " | " + imageHeight + " * " + this.path);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        try {
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inJustDecodeBounds = false;
            // An extension containing "png" decodes as ARGB_4444, which keeps an alpha channel.
            // Any other extension uses RGB_565, which has no alpha. Both use two bytes per pixel.
            if (!FileUtil.getExtensionName(this.path).toLowerCase().contains("png")) {
                options2.inPreferredConfig = Bitmap.Config.RGB_565;
            } else {
                options2.inPreferredConfig = Bitmap.Config.ARGB_4444;
            }
            // The limit passed to computeSampleSizes is 1 for paths containing "material" and 3
            // otherwise. The first element of its result becomes inSampleSize.
            int maxDownSample = this.path.toLowerCase().contains("material") ? 1 : 3;
            options2.inSampleSize = MediaPin.computeSampleSizes(imageWidth, imageHeight, maxDownSample)[0];
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "FxTexture.LoadBitmap path:" + this.path);
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "FxTexture.LoadBitmap maxSupportDownSmpleValue:" + maxDownSample + " inSampleSize:" + options2.inSampleSize + " inPreferredConfig:" + options2.inPreferredConfig);
            this.bitmap = EnjoyBitmapFactory.decodeFile(this.path, options2);
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "FxTexture.LoadBitmap bitmap Width=" + this.bitmap.getWidth() + " | " + this.bitmap.getHeight() + " | bitmap.getByteCount= " + this.bitmap.getByteCount());
        } catch (OutOfMemoryError e6) {
            e6.printStackTrace();
            try {
                if (this.bitmap != null && !this.bitmap.isRecycled()) {
                    this.bitmap.recycle();
                }
                BitmapFactory.Options options3 = new BitmapFactory.Options();
                options3.inSampleSize = MediaPin.computeSampleSizes(imageWidth, imageHeight, this.path.toLowerCase().contains("material") ? 1 : 3)[0] + 1;
                options3.inPreferredConfig = Bitmap.Config.ARGB_4444;
                this.bitmap = EnjoyBitmapFactory.decodeFile(this.path, options3);
            } catch (OutOfMemoryError e7) {
                e7.printStackTrace();
            }
        } catch (Exception e8) {
            e8.printStackTrace();
        }
    }

    /**
     * Returns at once without a bitmap or once a handle exists, so repeated calls upload at most
     * once. All calls here are GLES and need a current context.
     */
    public void uploadToGl() {
        if (this.bitmap == null || this.glHandle >= 0) {
            return;
        }
        int[] ids = new int[1];
        int handle;
        int attempts = 4;
        // Texture generation is retried up to four times while GL reports an error.
        while (true) {
            // Reading the error flag first clears any earlier error, so the check after
            // glGenTextures reflects that call alone.
            GLES20.glGetError();
            GLES20.glGenTextures(1, ids, 0);
            handle = -1;
            int remaining = attempts - 1;
            if (GLES20.glGetError() == 0) {
                handle = ids[0];
            }
            // glHandle is written on every attempt, so it is still -1 if all four attempts fail.
            this.glHandle = handle;
            if (handle >= 0 || remaining <= 0) {
                break;
            } else {
                attempts = remaining;
            }
        }
        // Binds the new texture, sets four parameters (the last two from wrapMode), and copies the
        // bitmap into mip level 0.
        if (handle >= 0) {
            GLES20.glBindTexture(3553, handle);
            GLES20.glTexParameterf(3553, 10241, 9729.0f);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            GLES20.glTexParameterf(3553, 10242, this.wrapMode);
            GLES20.glTexParameterf(3553, 10243, this.wrapMode);
            if (this.bitmap != null) {
                GLUtils.texImage2D(3553, 0, this.bitmap, 0);
            } else {
                Log.w(logTag, "The bitmap is null!!!");
            }
        }
        // The bitmap is recycled and dropped whether or not a texture was made. Uploading again
        // therefore needs a fresh loadBitmap first.
        if (this.bitmap == null || this.bitmap.isRecycled()) {
            return;
        }
        this.bitmap.recycle();
        this.bitmap = null;
    }

    /**
     * Makes no GL call itself; the handle is only queued, and the actual deletion happens at the
     * next deleteAllTextures.
     */
    public void release() {
        if (this.glHandle >= 0) {
            pendingTextures.add(Integer.valueOf(this.glHandle));
        }
        if (this.loadStage == 2) {
            liveTextureCount--;
        }
    }

    /**
     * -1 until uploadToGl succeeds.
     */
    public int getGlHandle() {
        return this.glHandle;
    }
}
