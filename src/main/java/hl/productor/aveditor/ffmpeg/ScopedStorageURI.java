/*
 * Bridges file paths and content URIs for the native media code under Android scoped storage.
 * Static helpers map a plain file path to a MediaStore content URI, looking up or inserting the
 * row. They also append the file extension to content URIs that lack one, and stripQuery removes
 * it again before the URI is queried. Instances open an AssetFileDescriptor through ContentOpener
 * and expose its fd, offset and length for native reads; release closes the descriptor.
 */
package hl.productor.aveditor.ffmpeg;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.File;

import app.runtime.AppContext;
import app.runtime.ContentOpener;
import app.runtime.MediaUtils;

public class ScopedStorageURI {
    /**
     * Global switch; when false, scoped-storage mapping runs only for callers that pass
     * forceActive.
     */
    static boolean enabled = true;
    private static String logTag = "yzffmpeg";
    /**
     * Set by openDescriptor; path and mode are kept because ContentOpener.close needs them
     * together with the descriptor.
     */
    private AssetFileDescriptor descriptor = null;
    private String path = null;
    private String mode = null;


    /**
     * Nonzero nWrite asks for write access and nonzero nRead for read access. The result of
     * opening is not reported, so getFd returns -1 when it failed.
     */
    @Keep
    public ScopedStorageURI(@NonNull String uriIn, int nWrite, int nRead) {
        openDescriptor(uriIn, nWrite != 0, nRead != 0);
    }

    public static String resolvePath(String uriIn, String extensionIn, boolean forceResolve) {
        if (MediaUtils.isContentUri(uriIn)) {
            int index = MediaUtils.getExtensionIndex(uriIn);
            if (index < 0) {
                String extensionStr = extensionIn;
                if (TextUtils.isEmpty(extensionIn) && forceResolve) {
                    String displayname = queryDisplayName(AppContext.getContentResolver(), uriIn);
                    extensionStr = MediaUtils.getExtensionWithDot(displayname);
                }
                uriIn += extensionStr;
            }
        }
        return uriIn;
    }

    public static void setEnabled(boolean en) {
        enabled = en;
    }

    /**
     * Queries the display name after stripping the appended extension and keeps only the part
     * after the last slash. Gives null if no row or name is found, and returns the input unchanged
     * when it is not a content URI or the device is below Android Q.
     */
    private static String queryDisplayName(@NonNull ContentResolver resolver, String uriStr) {
        if (isScopedStorageActive(true)) {
            if (MediaUtils.isContentUri(uriStr)) {
                String cleanedieStr = stripQuery(uriStr);
                Uri uri = Uri.parse(cleanedieStr);
                Cursor cursor = null;
                String displayName = null;
                try {
                    cursor = resolver.query(uri,
                            new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        if (index > -1) {
                            displayName = cursor.getString(index);
                            if (!TextUtils.isEmpty(displayName)) {
                                int nIndex = displayName.lastIndexOf('/');
                                if (nIndex > 0) {
                                    displayName = displayName.substring(nIndex + 1);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(logTag, e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return displayName;
            }
        }
        return uriStr;
    }

    /**
     * Looks up the row whose path column equals pathString and builds the content URI from its id.
     * If there is none and the file exists or forceInsert is set, inserts a row with the display
     * name, a gif MIME type where it fits, and a relative path. The relative path is cut from the
     * first of Music, DCIM, Movies or Pictures found up to the last slash; for example,
     * /storage/emulated/0/Music/app/a.mp3 gives Music/app. Returns null on failure, with errors
     * only logged.
     */
    private static String queryOrInsertUri(@NonNull ContentResolver resolver, Uri uri,
                                           String idColumn, String pathColumn, String pathString, boolean forceInsert) {
        Cursor cursor = null;
        String uriString = null;
        try {
            cursor = resolver.query(uri, new String[]{idColumn},
                    pathColumn + "=?", new String[]{pathString}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(idColumn);
                    int number = cursor.getInt(columnIndex);
                    Uri queryUri = Uri.withAppendedPath(uri, number + "");
                    uriString = queryUri.toString();
                }
            }

            if (TextUtils.isEmpty(uriString)) {
                File file = new File(pathString);
                if (forceInsert || (file != null && file.exists() && file.isFile())) {
                    ContentValues values = new ContentValues();
                    // Stays empty when the path lies under none of the four standard directories.
                    String relativeDb = "";
                    if (pathString.contains(Environment.DIRECTORY_MUSIC)) {
                        int music_index = pathString.indexOf(Environment.DIRECTORY_MUSIC);
                        int last_index = pathString.lastIndexOf("/");
                        if (last_index > music_index) {
                            relativeDb = pathString.substring(music_index, last_index);
                        }
                    } else if (pathString.contains(Environment.DIRECTORY_DCIM)) {
                        int dcim_index = pathString.indexOf(Environment.DIRECTORY_DCIM);
                        int last_index = pathString.lastIndexOf("/");
                        if (last_index > dcim_index) {
                            relativeDb = pathString.substring(dcim_index, last_index);
                        }
                    } else if (pathString.contains(Environment.DIRECTORY_MOVIES)) {
                        int movie_index = pathString.indexOf(Environment.DIRECTORY_MOVIES);
                        int last_index = pathString.lastIndexOf("/");
                        if (last_index > movie_index) {
                            relativeDb = pathString.substring(movie_index, last_index);
                        }
                    } else if (pathString.contains(Environment.DIRECTORY_PICTURES)) {
                        int pictures_index = pathString.indexOf(Environment.DIRECTORY_PICTURES);
                        int last_index = pathString.lastIndexOf("/");
                        if (last_index > pictures_index) {
                            relativeDb = pathString.substring(pictures_index, last_index);
                        }
                    }
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, MediaUtils.getFileName(pathString));
                    if (MediaUtils.getExtensionWithDot(pathString).toLowerCase().equals(".gif")) {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
                    }
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeDb);
                    Uri newUri = resolver.insert(uri, values);
                    if (newUri != null) {
                        uriString = newUri.toString();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
        if (cursor != null) {
            cursor.close();
        }
        return uriString;
    }

    /**
     * Only on scoped storage, and only for a non-empty plain path whose text does not contain the
     * package name, the path is mapped through the video, audio or image collection chosen by file
     * type. If no URI results, or the file is of another type, the input is returned. forceInsert
     * allows a row to be created for a file that does not exist yet.
     */
    public static String toMediaUri(String uriIn, boolean forceInsert, boolean forceActive) {
        String output = uriIn;
        if (isScopedStorageActive(forceActive)) {
            String resolved = uriIn;
            if (!MediaUtils.isContentUri(uriIn)) {
                if (!TextUtils.isEmpty(uriIn) && !uriIn.toLowerCase().contains(AppContext.getPackageName())) {
                    if (MediaUtils.isVideoFile(resolved)) {
                        resolved = queryOrInsertUri(AppContext.getContentResolver(),
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA,
                                uriIn, forceInsert);
                    } else if (MediaUtils.isAudioFile(resolved)) {
                        resolved = queryOrInsertUri(AppContext.getContentResolver(),
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                                uriIn, forceInsert);
                    } else if (MediaUtils.isImageFile(resolved)) {
                        resolved = queryOrInsertUri(AppContext.getContentResolver(),
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                                uriIn, forceInsert);
                    }
                    if (!TextUtils.isEmpty(resolved)) {
                        output = resolved;
                    }
                }
            }
        }
        return output;
    }

    /**
     * Needs Android Q or later in every case; forceActive only overrides a disabled switch.
     */
    public static boolean isScopedStorageActive(boolean forceActive) {
        return (enabled || forceActive) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }

    /**
     * Builds the mode w, wr or r. Read is added when asked for or when write was not, so the mode
     * is never empty.
     */
    private boolean openDescriptor(@NonNull String uri, boolean mayCreateEmpty, boolean mayReadonly) {
        path = uri;
        mode = "";
        if (mayCreateEmpty) {
            mode += "w";
        }
        if (mayReadonly || mode.isEmpty()) {
            mode += "r";
        }
        descriptor = ContentOpener.open(path, mode);
        return (descriptor != null);
    }

    /**
     * Opens the URI for reading and closes it at once; returns -1 when it cannot be opened,
     * otherwise 3.
     */
    @Keep
    public static int getFileAccess(String uri) {
        AssetFileDescriptor descriptor = ContentOpener.open(uri, "r");
        if (descriptor == null) {
            return -1;
        } else {
            ContentOpener.close(uri, "r", descriptor);
            return 3;
        }
    }

    /**
     * Cuts a content URI at the extension index, undoing the suffix that resolvePath appends;
     * other strings are returned as is.
     */
    public static String stripQuery(String uri) {
        String str = uri;
        if (MediaUtils.isContentUri(str)) {
            int index = MediaUtils.getExtensionIndex(str);
            boolean triming = (index >= 0) ? true : false;
            if (triming) {
                str = str.substring(0, index);
            }
        }
        return str;
    }

    /**
     * The extension is taken from the original path, so a file mapped to a media URI keeps its
     * extension in the result. The flag serves as forceInsert and forceResolve, while toMediaUri
     * still requires the global switch.
     */
    public static String resolveUri(String uri, boolean forceActive) {
        return resolvePath(toMediaUri(uri, forceActive, false), MediaUtils.getExtensionWithDot(uri), forceActive);
    }

    /**
     * Same as resolveUri, but maps even when the global switch is off.
     */
    public static String resolveUriForced(String uri, boolean forceActive) {
        return resolvePath(toMediaUri(uri, forceActive, true), MediaUtils.getExtensionWithDot(uri), forceActive);
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    @Keep
    public int getFd() {
        if (descriptor != null) {
            return descriptor.getParcelFileDescriptor().getFd();
        } else {
            return -1;
        }
    }

    /**
     * Reports -1 when the declared length is unknown (negative); requires an open descriptor.
     */
    @Keep
    public long getLength() {
        long size = descriptor.getDeclaredLength();
        if (size < 0 || size >= Long.MAX_VALUE) {
            return -1;
        } else {
            return size;
        }
    }

    /**
     * The offset is used only together with a known length, otherwise 0, in step with getLength.
     */
    @Keep
    public long getOffset() {
        long size = descriptor.getDeclaredLength();
        long offset = 0;
        if (size >= 0 && size < Long.MAX_VALUE) {
            offset = descriptor.getStartOffset();
        }
        return offset;
    }

    /**
     * Clears the descriptor after closing it, so later calls and finalize do nothing more.
     */
    @Keep
    public void release() {
        if (descriptor != null) {
            ContentOpener.close(path, mode, descriptor);
            descriptor = null;
        }
    }
}
