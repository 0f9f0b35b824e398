/*
 * Pairs a draft's file path, fixed when the entry is made, with the project it holds. The project
 * can be swapped while the path stays, which lets DraftBoxManager keep rewriting the same file.
 */
package draft.box.data.entity;

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;

import java.io.Serializable;

/**
 * A saved draft: the project and the file it is kept in.
 */
public class DraftboxEntity implements Serializable {
    private final String filePath;
    private MediaDatabase mediaDatabase;

    public DraftboxEntity(String filePath, MediaDatabase mediaDatabase) {
        this.filePath = filePath;
        this.mediaDatabase = mediaDatabase;
    }

    public String getFilePath() {
        return filePath;
    }

    public MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }

    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
    }
}
