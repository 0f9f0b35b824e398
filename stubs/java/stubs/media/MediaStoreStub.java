// Stand-in for the device's media store (authority "media"): answers MediaStore queries over the files under one folder.
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import hl.productor.aveditor.MediaSourceInfo;

/**
 * Lists the files under the folder named by the system property {@value #ROOT_PROPERTY}, and those
 * inserted: images, videos or audio by extension, each folder an album (bucket), videos and audio
 * with the duration their header gives. A file keeps the _id it got when first listed (in sorted
 * order), so .../media/ID reads or writes that one file. Of selections only "_data=?" is applied.
 */
public class MediaStoreStub extends ContentProvider {

    public static final String ROOT_PROPERTY = "mediastore.root";

    /** Ids by absolute path, of every file listed or inserted so far. */
    private final Map<String, Integer> ids = new HashMap<>();

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "mov", "webm");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr");

    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // All ten columns come whatever the projection asks, in path order whatever sortOrder
        // says; Android's MediaStore returns only the projected columns, sorted by sortOrder.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        String id = uri.getLastPathSegment();
        String path = "_data=?".equals(selection) && selectionArgs != null ? selectionArgs[0] : null;
        for (File file : listFiles()) {
            int fileId = ids.get(file.getAbsolutePath());
            // An id uri matches its file whatever kind the uri names; on Android the images, video
            // and audio tables each hold only their own kind.
            boolean wanted = isDigits(id) ? Integer.parseInt(id) == fileId : kindOf(uri).contains(extension(file));
            if (wanted && (path == null || path.equals(file.getAbsolutePath()))) {
                cursor.addRow(row(fileId, file));
            }
        }
        return cursor;
    }

    private Object[] row(int id, File file) {
        // Videos keep width and height 0 here; Android's MediaStore fills them for videos too.
        int width = 0;
        int height = 0;
        if (IMAGES.contains(extension(file))) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            width = options.outWidth;
            height = options.outHeight;
        }
        long duration = 0;
        if (VIDEOS.contains(extension(file)) || AUDIO.contains(extension(file))) {
            duration = Math.max(0, MediaSourceInfo.getMediaSourceDurationMs(file.getAbsolutePath()));
        }
        return new Object[]{id, file.getAbsolutePath(), file.getName(), file.getParentFile().getName(),
                file.length(), file.lastModified() / 1000, mimeType(file), width, height, duration};
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileOf(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Takes the file at DATA, or makes an empty one at RELATIVE_PATH/DISPLAY_NAME under the root
     * for the caller to write through openFile.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File file;
        if (data != null) {
            file = new File(data);
        } else if (relative != null && name != null && System.getProperty(ROOT_PROPERTY) != null) {
            file = new File(new File(System.getProperty(ROOT_PROPERTY), relative), name);
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (java.io.IOException e) {
                return null;
            }
        } else {
            return null;
        }
        return ContentUris.withAppendedId(uri, idOf(file.getAbsolutePath()));
    }

    /** Deletes the file with the uri's id. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only an id uri deletes, and the selection is ignored; Android's MediaStore also deletes
        // the selected rows of a collection uri.
        File file = fileOf(uri);
        return file != null && file.delete() ? 1 : 0;
    }

    /** A new DISPLAY_NAME renames the file in its folder; it keeps its id. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        File file = fileOf(uri);
        // Values other than DISPLAY_NAME, and the selection, are ignored here; Android's
        // MediaStore also writes other editable columns, such as IS_PENDING.
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (file == null || name == null) {
            return 0;
        }
        File renamed = new File(file.getParentFile(), name);
        if (!renamed.equals(file) && !file.renameTo(renamed)) {
            return 0;
        }
        synchronized (ids) {
            ids.put(renamed.getAbsolutePath(), ids.remove(file.getAbsolutePath()));
        }
        return 1;
    }

    private static List<String> kindOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.contains("images")) return IMAGES;
        if (segments.contains("video")) return VIDEOS;
        if (segments.contains("audio")) return AUDIO;
        List<String> all = new ArrayList<>(IMAGES);
        all.addAll(VIDEOS);
        all.addAll(AUDIO);
        return all;
    }

    /** The files under the root and those inserted elsewhere, sorted by path, each with its id. */
    private List<File> listFiles() {
        List<File> out = new ArrayList<>();
        String root = System.getProperty(ROOT_PROPERTY);
        if (root != null) {
            collect(new File(root), out);
        }
        synchronized (ids) {
            for (String path : ids.keySet()) {
                File file = new File(path);
                if (file.isFile() && !out.contains(file.getAbsoluteFile())) {
                    out.add(file.getAbsoluteFile());
                }
            }
        }
        out.sort((a, b) -> a.getAbsolutePath().compareTo(b.getAbsolutePath()));
        for (File file : out) {
            idOf(file.getAbsolutePath());
        }
        return out;
    }

    private int idOf(String path) {
        synchronized (ids) {
            Integer id = ids.get(path);
            if (id == null) {
                id = ids.size() + 1;
                ids.put(path, id);
            }
            return id;
        }
    }

    /** The file with the uri's id, listed or inserted; null if none. */
    private File fileOf(Uri uri) {
        String id = uri.getLastPathSegment();
        if (!isDigits(id)) {
            return null;
        }
        listFiles();
        synchronized (ids) {
            for (Map.Entry<String, Integer> entry : ids.entrySet()) {
                if (entry.getValue() == Integer.parseInt(id)) {
                    return new File(entry.getKey());
                }
            }
        }
        return null;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child.getAbsoluteFile());
            }
        }
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static String mimeType(File file) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file));
    }

    private static boolean isDigits(String s) {
        return s != null && !s.isEmpty() && s.chars().allMatch(Character::isDigit);
    }
}
