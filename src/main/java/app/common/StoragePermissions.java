/*
 * Chooses the storage permissions to request by platform version: below API 33 the read and write
 * external storage pair, from 33 on the three separate media read permissions for images, video
 * and audio. The shared array itself is returned.
 */
package app.common;

import android.os.Build;

public final class StoragePermissions {
    public static final StoragePermissions INSTANCE;
    private static final String[] mediaPermissions;
    private static final String[] storagePermissions;

    private StoragePermissions() {
    }

    static {
        INSTANCE = new StoragePermissions();
        mediaPermissions = new String[]{
                "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_MEDIA_AUDIO"};
        storagePermissions = new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"};
    }

    public final String[] getPermissions() {
        return Build.VERSION.SDK_INT < 33 ? storagePermissions : mediaPermissions;
    }
}
