/*
 * Reads an image's pixel size and EXIF rotation, or a video's size, rotation and duration, through
 * platform APIs. Neither method throws for a bad file: the image helper returns zeros, the video
 * helper sets width -1, and callers must check for those values.
 */
package com.obsavel.libenjoyvideoeditor.util;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper;

/**
 * Image and video sizes read by Android itself, where the engine's probe gives none.
 */
public class GraphicUtil {

    /**
     * {width, height, rotation in degrees from the EXIF orientation}; {0, 0, 0} for an unreadable
     * file.
     */
    public static int[] getImageInfo(String path) {
        if (!FileUtil.isExistFile(path)) {
            return new int[]{0, 0, 0};
        }
        // With inJustDecodeBounds set, decodeFile reads only the header and returns no bitmap. It
        // fills outWidth and outHeight, or sets them to -1 when the file can't be decoded.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int rotation = 0;
        try {
            // Any orientation other than the three plain rotations, flips included, leaves
            // rotation 0. A file ExifInterface can't open lands in the catch and also gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        } catch (Exception e) {
            rotation = 0;
        }
        // Clamping turns the decoder's -1 for a non-image into 0, so such a file reports width and
        // height 0.
        return new int[]{Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0), rotation};
    }

    /**
     * Fills info from the platform's metadata retriever; width -1 when that can't read the file
     * either.
     */
    public static MediaInfoHelper getVideoMediaInfo(String path, MediaInfoHelper info) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A value that is not a plain integer makes parse throw, and the catch then sets width
            // -1. Fields set before the failure keep their values.
            info.setWidth(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            info.setHeight(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            info.setRotation(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
            info.setDurationMs(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (Exception e) {
            info.setWidth(-1);
        } finally {
            try {
                // Runs in finally so the retriever is released on both paths. A failure while
                // releasing is swallowed so it can't replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    /**
     * A missing key gives 0; for example, a video with no rotation tag gets rotation 0.
     */
    private static int parse(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }
}
