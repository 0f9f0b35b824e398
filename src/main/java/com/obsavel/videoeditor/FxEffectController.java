/*
 * Holds the current MediaDatabase and turns it into preview refreshes on MyView or into timeline
 * queries. Every query checks for a missing project and falls back to 0 or null, so callers may
 * ask before a project is set. setMediaDatabase, refreshMedia and rebuildMedia all replace the
 * held project, and later queries read whichever was set last.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.os.Handler;

import com.obsavel.libenjoyvideoeditor.EnMediaDateOperateKt;
import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.ClipManagerKt;
import com.obsavel.videoeditor.entity.ClipItem;

import java.util.ArrayList;

import hl.productor.fxlib.ClipTimeInfo;

/**
 * Links the editor's project to its preview view: rebuilds the view from the project and answers
 * which clip lies at a time. Times are in seconds.
 */
public class FxEffectController {

    /** The clips of the project as laid out on the timeline. */
    public static class Timeline {
        private final ArrayList<ClipItem> clips = new ArrayList<>();
        private float totalDuration;

        /**
         * A null project leaves an empty list and duration 0. The duration is the largest clip end
         * time, not a sum: clips ending at 3 and 7.5 give 7.5.
         */
        Timeline(MediaDatabase db) {
            if (db == null) {
                return;
            }
            for (MediaClip clip : db.getClipList()) {
                clips.add(new ClipItem(clip));
                totalDuration = Math.max(totalDuration, clip.gVideoClipEndTime);
            }
        }

        public ArrayList<ClipItem> getClips() {
            return clips;
        }

        public float getTotalDuration() {
            return totalDuration;
        }
    }

    private final MyView view;
    private MediaDatabase mediaDatabase;
    private boolean modified;
    private boolean clipUpdated;
    private boolean clipSelected;
    private int mediaState;

    public FxEffectController(Context context, MyView view, Handler handler) {
        this.view = view;
        // Starts from the project the view already holds, so queries work before any refresh.
        this.mediaDatabase = view.getFxMediaDatabase();
    }

    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
    }

    public Timeline getTimeline() {
        return new Timeline(mediaDatabase);
    }

    public int getClipIndex(float time) {
        // Seconds become whole milliseconds by truncation; for example, 2.5 s asks for the clip at
        // 2500 ms.
        return mediaDatabase == null ? 0 : ClipManagerKt.getMediaClipIndexByTime(mediaDatabase, (int) (time * 1000));
    }

    public float getClipStartTime(int index) {
        MediaClip clip = mediaDatabase == null ? null : mediaDatabase.getClip(index);
        // When getClip returns null, the start time is 0.
        return clip == null ? 0 : clip.gVideoClipStartTime;
    }

    /** The clip at the time, or null with no project. */
    public ClipTimeInfo getClipInfoAt(float time) {
        // An empty clip list also gives null, so the lookup below only runs when the project has
        // at least one clip.
        if (mediaDatabase == null || mediaDatabase.getClipList().isEmpty()) {
            return null;
        }
        return new ClipTimeInfo(getClipStartTime(getClipIndex(time)));
    }

    /** Takes the project and rebuilds the whole preview from it. */
    public void refreshMedia(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
        // A null project is still stored, so later queries return their fallbacks, but the view
        // keeps what it already shows.
        if (mediaDatabase != null) {
            EnMediaDateOperateKt.refreshAllData(view, mediaDatabase);
        }
    }

    /** The same rebuild as a threaded refresh: it ends in message 54 (refresh type 0) to the view's handler. */
    public void rebuildMedia(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
        if (mediaDatabase != null) {
            EnMediaDateOperateKt.refreshAllData(view, mediaDatabase, true);
        }
    }

    /** Rebuilds one clip of the preview and moves the view to its start. */
    public void updateClip(int index) {
        // Does nothing when there is no project or no clip at the index.
        MediaClip clip = mediaDatabase == null ? null : mediaDatabase.getClip(index);
        if (clip != null) {
            EnMediaDateOperateKt.refreshAllMediaClip(view, mediaDatabase, clip);
        }
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setClipUpdated(boolean clipUpdated) {
        this.clipUpdated = clipUpdated;
    }

    public void setClipSelected(boolean clipSelected) {
        this.clipSelected = clipSelected;
    }

    public void setMediaState(int mediaState) {
        this.mediaState = mediaState;
    }
}
