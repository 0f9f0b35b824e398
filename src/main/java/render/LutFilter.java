/*
 * Wraps LookupFilter with a table decoded from a file on first use and a strength read from the
 * attached clip on every frame. create returns null unless the path names an existing file. load
 * may be called early to decode before the first frame.
 */
package render;

import android.graphics.BitmapFactory;

import com.obsavel.libenjoyvideoeditor.database.MediaClip;

import java.io.File;

import filters.LookupFilter;

/**
 * A lookup filter whose table is a filter material file (.HLFilter image); its strength is the
 * clip's filterPower, so a change there shows on the next frame.
 */
public class LutFilter extends LookupFilter {
    private final String path;
    private MediaClip clip = null;
    private boolean loaded = false;

    private LutFilter(String path) {
        this.path = path;
    }

    /**
     * The filter for the table file at path, or null when there is no such file. level (the view's
     * aspect class) does not change a table.
     */
    public static LutFilter create(String path, int level) {
        // The file check happens only here, so a file removed later makes decodeFile return null
        // at load.
        return path != null && new File(path).isFile() ? new LutFilter(path) : null;
    }

    public void setClip(MediaClip clip) {
        this.clip = clip;
    }

    public MediaClip getClip() {
        return clip;
    }

    /** Decodes the table now; otherwise the first frame does. */
    public void load() {
        // Marked loaded before decoding, so a failed decode isn't retried on later frames.
        loaded = true;
        tableBitmap = BitmapFactory.decodeFile(path);
    }

    @Override
    protected float getStrength() {
        // Without a clip the filter runs at full strength.
        return clip != null ? clip.filterPower : 1.0f;
    }

    @Override
    protected void render(float time) {
        if (!loaded) load();
        super.render(time);
    }
}
