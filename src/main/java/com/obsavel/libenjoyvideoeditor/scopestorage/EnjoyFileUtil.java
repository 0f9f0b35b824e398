/*
 * Groups file operations for scoped storage: directory and file creation call java.io.File
 * directly, while delete chooses between a ContentResolver delete and File.delete using
 * EnScopedUtil.isUseMediaAPI. saveImageWithAndroidQ inserts a PNG row into MediaStore images and
 * copies a local file's bytes into it.
 */
package com.obsavel.libenjoyvideoeditor.scopestorage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *   兼容分区存储适配的文件操作类
 */
public   class EnjoyFileUtil {
    /**
     * 创建文件夹
     */
    public static Boolean mkdir(File file){
        // Delegates to mkdirs, so missing parent directories are created as well.
        return mkdirs(file);
    }

    /**
     * 创建文件夹，Android 10上代码与Android 10以下一致
     */
    public static Boolean mkdirs(File file){
        // File.mkdirs returns false both when creation fails and when the directory already
        // exists.
        return file.mkdirs();
    }
    /**
     * Copies the file's bytes into a newly inserted MediaStore image row named name, stored as PNG
     * under DCIM.
     */
    private static boolean saveImageWithAndroidQ(Context context, File file, String name, String relativePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // 保存的位置png
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM  + relativePath);
        Uri insertUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        // insert can return null, in which case no output stream is opened.
        final Uri uri = resolver.insert(insertUri, values);

        BufferedInputStream inputStream = null;
        OutputStream os = null;
        boolean result = false;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            if (uri != null) {
                os = resolver.openOutputStream(uri);
            }
            if (os != null) {
                // Copies in 4 KB chunks; read returns the byte count, or -1 at end of file.
                byte[] buffer = new byte[4 * 1024];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
                os.flush();
            }
            result = true;
        } catch (IOException e) {
            result = false;
        } finally {
            // Each stream is closed in its own try so a failure closing one still closes the
            // other.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    public static Boolean delete(File file) {
       boolean android_Q_Path = EnScopedUtil.INSTANCE.isUseMediaAPI(file);
       if(android_Q_Path){
           // -1 remains only if the resolver throws SecurityException, which is caught and logged.
           int deleteNum =-1;
           try {
               ContentResolver contentResolver = ContextUtilKt.appContext.getContentResolver();
               // ContentResolver.delete returns the number of rows removed.
               deleteNum = contentResolver.delete(FileConversionUtil.getContentUri(ContextUtilKt.appContext,file), null, null);
           } catch (java.lang.SecurityException ex) {
               ex.printStackTrace();
           }
           return deleteNum!=-1;
        }else{
           return file.delete();
        }
    }

    public static Boolean createNewFile(File file) throws IOException {
        // Returns false when the file already exists; an IOException propagates to the caller.
        return file.createNewFile();
    }
}
