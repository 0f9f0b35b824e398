package draft.box;

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import app.common.Logger;
import draft.box.data.entity.DraftboxEntity;

/**
 * Keeps the draft being edited: each save writes the project to that draft's file, the first save
 * of a new project makes a new draft in the drafts folder.
 */
public class DraftBoxManager {
    private final File draftDir;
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

    public synchronized boolean saveDraft(MediaDatabase mediaDatabase) {
        if (mediaDatabase == null) {
            return false;
        }
        if (currentDraft == null) {
            draftDir.mkdirs();
            currentDraft = new DraftboxEntity(new File(draftDir, "draft_" + System.currentTimeMillis()).getPath(), mediaDatabase);
        }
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
