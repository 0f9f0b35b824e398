// Stand-in for the device's media store (authority "media"): answers MediaStore queries over the files under one folder.
package stubs.media;

import android.content.ContentProvider;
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
import java.util.List;
import java.util.Locale;

/**
 * Lists the files under the folder named by the system property {@value #ROOT_PROPERTY}: images,
 * videos or audio by extension, each folder an album (bucket). A row's _id is the file's place in
 * the sorted listing, so .../media/ID reads that one file. Of selections only "_data=?" is applied.
 */
public class MediaStoreStub extends ContentProvider {

    public static final String ROOT_PROPERTY = "mediastore.root";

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
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        List<File> files = listFiles();
        String id = uri.getLastPathSegment();
        String path = "_data=?".equals(selection) && selectionArgs != null ? selectionArgs[0] : null;
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            boolean wanted = isDigits(id) ? Integer.parseInt(id) == i + 1 : kindOf(uri).contains(extension(file));
            if (wanted && (path == null || path.equals(file.getAbsolutePath()))) {
                cursor.addRow(row(i + 1, file));
            }
        }
        return cursor;
    }

    private Object[] row(int id, File file) {
        int width = 0;
        int height = 0;
        if (IMAGES.contains(extension(file))) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            width = options.outWidth;
            height = options.outHeight;
        }
        return new Object[]{id, file.getAbsolutePath(), file.getName(), file.getParentFile().getName(),
                file.length(), file.lastModified() / 1000, mimeType(file), width, height, 0L};
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String id = uri.getLastPathSegment();
        List<File> files = listFiles();
        if (!isDigits(id) || Integer.parseInt(id) < 1 || Integer.parseInt(id) > files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files.get(Integer.parseInt(id) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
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

    private static List<File> listFiles() {
        List<File> out = new ArrayList<>();
        String root = System.getProperty(ROOT_PROPERTY);
        if (root != null) {
            collect(new File(root), out);
        }
        out.sort((a, b) -> a.getAbsolutePath().compareTo(b.getAbsolutePath()));
        return out;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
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
