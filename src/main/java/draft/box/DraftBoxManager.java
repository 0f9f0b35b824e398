/*
 * Tracks one current draft and reads, deletes and writes draft files in one folder; each file
 * holds a single Java-serialized project. The first saveDraft after a reset or a deletion creates
 * the current draft, with a file named from the clock. Later saves overwrite that same file.
 * getDraftList rebuilds entries from the files, newest first. Every method synchronizes on the
 * manager, so changes to the current draft and file writes never interleave between threads.
 */
package draft.box;

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.Logger;
import draft.box.data.entity.DraftboxEntity;

/**
 * Keeps the draft being edited: each save writes the project to that draft's file, the first save
 * of a new project makes a new draft in the drafts folder.
 */
public class DraftBoxManager {
    private final File draftDir;
    /**
     * Null until a save or setCurrentDraft. While it is null, the next save creates a new file.
     */
    private DraftboxEntity currentDraft;

    public DraftBoxManager(File draftDir) {
        this.draftDir = draftDir;
    }

    public synchronized void reset() {
        currentDraft = null;
    }

    public synchronized void setCurrentDraft(DraftboxEntity draft) {
        currentDraft = draft;
    }

    public synchronized DraftboxEntity getCurrentDraft() {
        return currentDraft;
    }

    /** The saved drafts, newest first; a file that no longer reads as a project is skipped. */
    public synchronized List<DraftboxEntity> getDraftList() {
        List<DraftboxEntity> drafts = new ArrayList<>();
        File[] files = draftDir.listFiles();
        // listFiles gives null when the folder is missing or can't be listed, for example before
        // the first save has created it.
        if (files == null) {
            return drafts;
        }
        // Sorted by modification time, descending. Each save rewrites its file, so the draft saved
        // most recently comes first.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                drafts.add(new DraftboxEntity(file.getPath(), (MediaDatabase) in.readObject()));
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                Logger.error("DraftBoxManager", "unreadable draft " + file + ": " + e);
            }
        }
        return drafts;
    }

    /** Deletes a draft's file; a later save of the project being edited starts a new draft. */
    public synchronized boolean deleteDraft(DraftboxEntity draft) {
        // Compared by path, because getDraftList builds new entry objects rather than handing back
        // the current one.
        if (currentDraft != null && currentDraft.getFilePath().equals(draft.getFilePath())) {
            currentDraft = null;
        }
        return new File(draft.getFilePath()).delete();
    }

    public synchronized boolean saveDraft(MediaDatabase mediaDatabase) {
        if (mediaDatabase == null) {
            return false;
        }
        if (currentDraft == null) {
            draftDir.mkdirs();
            currentDraft = new DraftboxEntity(new File(draftDir, "draft_" + System.currentTimeMillis()).getPath(), mediaDatabase);
        }
        // Replaces the project in the entry even when the write below fails, so the entry can hold
        // a newer project than its file.
        currentDraft.setMediaDatabase(mediaDatabase);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(currentDraft.getFilePath()))) {
            out.writeObject(mediaDatabase);
            return true;
        } catch (IOException e) {
            Logger.error("DraftBoxManager", "saveDraft failed: " + e);
            return false;
        }
    }
}
