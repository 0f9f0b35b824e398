/*
 * A serializable record mirroring the columns of one video or audio project row.
 */
package app.video;

import java.io.Serializable;

public class VideoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public int videoId;

    public String filePath;

    public String fileSize;

    public String videoName;

    public long showTime;

    public String videoDuration;


    public int isShowName;

    public String newName;

    public int ordinal;

    /**
     * VideoDao has no column for isSelect or adType.
     */
    public int isSelect;

    public int adType;
}
