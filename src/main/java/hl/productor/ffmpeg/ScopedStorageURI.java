/*
 * Maps file paths to MediaStore content URIs and back, and opens such URIs as file descriptors for
 * MediaPlayer and MediaExtractor. getContentUriFromPath looks up the video, audio or image
 * collection for a row whose DATA column equals the path, and inserts a new row with display name
 * and relative path if none matches. The wrapperPathForJNI variants then append the string
 * UriUtils.c gives for the path, and trimExtensionFromContentUri cuts the URI before each
 * Uri.parse here. Conversion is gated by a static flag plus API level Q or higher. An instance
 * holds a descriptor from ScopedFileAccess.n that release hands back through ScopedFileAccess.k.
 */
package hl.productor.ffmpeg;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import d5.AppContext;
import d5.ScopedFileAccess;
import d5.UriUtils;

import java.io.File;
import java.io.IOException;

public class ScopedStorageURI {
    private static String TAG = "yzffmpeg";
    /**
     * Global switch read by isScopedStorageEnabled and set by enableScopedStorage; the forced
     * variants bypass it but still need API Q.
     */
    static boolean s_enable_scopedstorage = true;
    /**
     * afd, uri and mode are set together by openURI, and release passes the same uri and mode back
     * when returning the descriptor.
     */
    private AssetFileDescriptor afd = null;
    private String uri = null;
    private String mode = null;

    //convert a file path to a MediaStore content:// uri
    public static String getContentUriFromPath(String path, boolean create, boolean forced) {
        // Returns the input unchanged when conversion is off, when UriUtils.f(path) holds, when
        // the path is null or empty, or when its lowercase form contains AppContext.d().
        if (!isScopedStorageEnabled(forced) || UriUtils.f(path)
                || TextUtils.isEmpty(path) || path.toLowerCase().contains(AppContext.d())) {
            //no need convert path to uri
            return path;
        }

        String result = null;
        // The collection is chosen by the first of UriUtils.i, g and h that holds, so the order
        // decides when more than one is true; if none holds, the path is returned as given.
        if (UriUtils.i(path)) {
            result = getContentUriFromPath(AppContext.b(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, path, create);
        } else if (UriUtils.g(path)) {
            result = getContentUriFromPath(AppContext.b(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, path, create);
        } else if (UriUtils.h(path)) {
            result = getContentUriFromPath(AppContext.b(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, path, create);
        } else {
            //do nothing && result = path;
        }
        // A failed lookup or insert leaves result null, so the caller gets the original path back
        // instead of null.
        if (!TextUtils.isEmpty(result))
            path = result;
        return path;
    }

    /**
     * The parameter named projection carries the _ID column and volume carries the DATA column, so
     * the query reads the id of rows whose DATA equals path.
     */
    private static String getContentUriFromPath(ContentResolver contentResolver, Uri uri, String projection, String volume, String path, boolean create) {
        String result = null;
        try {
            Cursor cursor = contentResolver.query(uri, new String[]{projection},
                    volume + "=?",
                    new String[]{path}, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(projection);
                    int id = cursor.getInt(columnIndex);
                    result = Uri.withAppendedPath(uri, "" + id).toString();
                }
                cursor.close();
            }
            if (TextUtils.isEmpty(result)) {
                File file = new File(path);
                // A row is inserted only when no match was found and either create is set or the
                // path names an existing regular file.
                if (create || (file != null && file.exists() && file.isFile())) {
                    ContentValues values = new ContentValues();
                    String relativePath = "";
                    // Directory names are tried in the order Music, DCIM, Movies, Pictures; the
                    // relative path runs from the first hit up to the last slash, so
                    // "/storage/emulated/0/Movies/Clips/a.mp4" gives "Movies/Clips", and a name
                    // found only after the last slash leaves it empty.
                    if (path.contains(Environment.DIRECTORY_MUSIC)) {
                        int startindex = path.indexOf(Environment.DIRECTORY_MUSIC);
                        int endindex = path.lastIndexOf("/");
                        if (endindex > startindex) {
                            relativePath = path.substring(startindex, endindex);
                        }
                    } else if (path.contains(Environment.DIRECTORY_DCIM)) {
                        int startindex = path.indexOf(Environment.DIRECTORY_DCIM);
                        int endindex = path.lastIndexOf("/");
                        if (endindex > startindex) {
                            relativePath = path.substring(startindex, endindex);
                        }
                    } else if (path.contains(Environment.DIRECTORY_MOVIES)) {
                        int startindex = path.indexOf(Environment.DIRECTORY_MOVIES);
                        int endindex = path.lastIndexOf("/");
                        if (endindex > startindex) {
                            relativePath = path.substring(startindex, endindex);
                        }
                    } else if (path.contains(Environment.DIRECTORY_PICTURES)) {
                        int startindex = path.indexOf(Environment.DIRECTORY_PICTURES);
                        int endindex = path.lastIndexOf("/");
                        if (endindex > startindex) {
                            relativePath = path.substring(startindex, endindex);
                        }
                    }
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, UriUtils.e(path));
                    // Only ".gif", matched case-insensitively, gets an explicit MIME type; other
                    // files put no MIME_TYPE value.
                    if (UriUtils.c(path).toLowerCase().equals(".gif")) {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
                    }
                    // RELATIVE_PATH exists only from API Q, which the public caller checks before
                    // reaching here.
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                    Uri insertResult = contentResolver.insert(uri, values);
                    if (null != insertResult)
                        result = insertResult.toString();
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so result stays null unless the lookup already
            // succeeded, and the caller falls back to the path.
            Log.e(TAG, e.toString());
        }
        return result;
    }

    public static String getAbsPathFromContentUri(String uri) {
        return getAbsPathFromContentUri(AppContext.b(), uri);
    }

    //get name from uri
    private static String getAbsPathFromContentUri(ContentResolver contentResolver, String uri) {
        String result = uri;
        // forced is true here, so only the API level and UriUtils.f decide whether a query is
        // made.
        if (isScopedStorageEnabled(true) && UriUtils.f(uri)) {
            Uri mContentUri = Uri.parse(trimExtensionFromContentUri(uri));
            result = null;
            try {
                Cursor cursor = contentResolver.query(mContentUri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME},
                        null,
                        null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        if (index > -1) {
                            result = cursor.getString(index);
                            if (!TextUtils.isEmpty(result)) {
                                int last = result.lastIndexOf('/');
                                // last > 0 keeps a leading slash at index 0; "dir/a.mp4" becomes
                                // "a.mp4".
                                if (last > 0)
                                    result = result.substring(last + 1);
                            }
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return result;
    }

    /**
     * This variant honours s_enable_scopedstorage; wrapperPathForJNI_Force below ignores it but
     * still requires API Q.
     */
    public static String wrapperPathForJNI(String pathname, boolean create) {
        String contentUri = ScopedStorageURI.getContentUriFromPath(pathname, create, false);
        return ScopedStorageURI.addExtensionToContentUri(contentUri, UriUtils.c(pathname), create);
    }

    public static String wrapperPathForJNI_Force(String pathname, boolean create) {
        String contentUri = ScopedStorageURI.getContentUriFromPath(pathname, create, true);
        return ScopedStorageURI.addExtensionToContentUri(contentUri, UriUtils.c(pathname), create);
    }

    /**
     * The caller supplies the Uri, so no MediaStore lookup or insert happens, only the suffix
     * step.
     */
    public static String wrapperPathForJNI(Uri uri, String pathname, boolean create) {
        return ScopedStorageURI.addExtensionToContentUri(uri.toString(), UriUtils.c(pathname), create);
    }

    public static boolean isScopedStorageEnabled() {
        return isScopedStorageEnabled(false);
    }

    public static boolean isScopedStorageEnabled(boolean forced) {
        // Example: flag off, forced true, API 30 gives true; on API 28 the result is false
        // whatever the flag.
        return (s_enable_scopedstorage || forced) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static String trimExtensionFromContentUri(String pathname) {
        // Cuts at the offset UriUtils.b returns, only when UriUtils.f holds and the offset is
        // non-negative; used before each Uri.parse in this class.
        if (UriUtils.f(pathname)) {
            int offset = UriUtils.b(pathname);
            if (offset >= 0)
                pathname = pathname.substring(0, offset);
        }
        return pathname;
    }

    //get extension from pathname & add to uri
    public static String addExtensionToContentUri(String pathname, String ext, boolean create) {
        // A string for which UriUtils.b already gives a non-negative offset is returned as is, so
        // a second call does not append again.
        if (UriUtils.f(pathname)) {
            int offset = UriUtils.b(pathname);
            if (offset >= 0)
                return pathname;
            // With no suffix from the caller and create set, the suffix is taken from the display
            // name read back from MediaStore.
            if (TextUtils.isEmpty(ext) && create)
                ext = UriUtils.c(getAbsPathFromContentUri(pathname));
            pathname += ext;
        }
        return pathname;
    }

    /**
     * Returns 3 if the path opens for reading, otherwise -1; the descriptor is returned to
     * ScopedFileAccess.k at once, so only openability is tested.
     */
    public static int getFileAccess(String pathname) {
        int access = -1;
        AssetFileDescriptor afd = ScopedFileAccess.n(pathname, "r");
        if (null != afd) {
            access = 3;
            ScopedFileAccess.k(pathname, "r", afd);
        }
        return access;
    }

    private AssetFileDescriptor getAfd() {
        return afd;
    }

    /**
     * On API N or higher, when UriUtils.f holds, the player reads from a read-only descriptor;
     * otherwise it uses the trimmed URI with the Context from AppContext.c(). The descriptor is
     * released in finally right after setDataSource, and any failure becomes an IOException naming
     * the URI.
     */
    public static void setDataSource(MediaPlayer mediaplayer, String uri) throws IOException {
        boolean state = false;
        ScopedStorageURI scopedstorage = null;
        try {
            // If the descriptor cannot be opened, state stays false and the IOException below is
            // thrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && UriUtils.f(uri)) {
                scopedstorage = new ScopedStorageURI(uri, 0, 1);
                if (null != scopedstorage.getAfd()) {
                    mediaplayer.setDataSource(scopedstorage.afd);
                    state = true;
                }

            } else {
                mediaplayer.setDataSource(AppContext.c(), Uri.parse(trimExtensionFromContentUri(uri)), null);
                state = true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (null != scopedstorage) scopedstorage.release();
        }
        if (!state) throw new IOException("can not open " + uri);
    }

    /**
     * Same flow as the MediaPlayer overload, applied to a MediaExtractor.
     */
    public static void setDataSource(MediaExtractor media, String uri) throws IOException {
        boolean state = false;
        ScopedStorageURI scopedstorage = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && UriUtils.f(uri)) {
                scopedstorage = new ScopedStorageURI(uri, 0, 1);
                if (null != scopedstorage.getAfd()) {
                    media.setDataSource(scopedstorage.afd);
                    state = true;
                }

            } else {
                media.setDataSource(AppContext.c(), Uri.parse(trimExtensionFromContentUri(uri)), null);
                state = true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (null != scopedstorage) scopedstorage.release();
        }
        if (!state) throw new IOException("can not open " + uri);
    }

    /**
     * Affects only the non-forced conversions; forced calls still convert on API Q and above.
     */
    public static void enableScopedStorage(boolean enable) {
        s_enable_scopedstorage = enable;
    }

    /**
     * Nonzero write adds "w" and nonzero read, or no flag at all, adds "r": (0,1) gives "r", (1,0)
     * gives "w", (1,1) gives "wr", (0,0) gives "r".
     */
    public ScopedStorageURI(String uri, int write, int read) {
        openURI(uri, write != 0, read != 0);
    }

    private boolean openURI(String URI, boolean bwrite, boolean bread) {
        uri = URI;
        mode = "";
        if (bwrite)
            mode += "w";
        if (bread || mode.isEmpty())
            mode += "r";

        // afd stays null if opening fails; the constructor ignores the return value, so callers
        // check getAfd or getFd.
        afd = ScopedFileAccess.n(uri, mode);
        return (null != afd);
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public void release() {
        // Nulling afd makes a second release, including the one from finalize, do nothing.
        if (null != afd) {
            ScopedFileAccess.k(uri, mode, afd);
            afd = null;
        }
    }

    public int getFd() {
        // -1 means no descriptor is open.
        return (null != afd) ? afd.getParcelFileDescriptor().getFd() : -1;
    }

    public long getOffset() {
        long length = afd.getDeclaredLength();
        // A negative declared length or Long.MAX_VALUE means the whole file, so the offset is
        // reported as 0 and getLength below reports -1.
        return (length < 0 || length >= Long.MAX_VALUE) ? 0 : afd.getStartOffset();
    }

    public long getLength() {
        long length = afd.getDeclaredLength();
        return length < 0 || length >= Long.MAX_VALUE ? -1 : length;
    }

}
