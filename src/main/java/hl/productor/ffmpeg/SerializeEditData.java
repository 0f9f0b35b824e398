/*
 * Serializable bundle of edit settings with lists of input and trim paths. contentStorageAdapt
 * works on the object UriUtils.a(this) returns and rewrites each input path through
 * ScopedStorageURI.wrapperPathForJNI without creating MediaStore rows, and each trim path with
 * create set; both lists must be set first, since they start as null.
 */
package hl.productor.ffmpeg;

import d5.UriUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SerializeEditData implements Serializable {
    private static final long serialVersionUID = 1L;
    public int editType = 0;
    public int[] trimStartTime = null;
    public int[] trimDuration = null;
    public float ffSpeed;
    public int trimTotalNum = 0;
    public int trimOnlyAudioOrNot = 0;
    public int ffVideoVolume;
    public double frenquencyChangeRatio;

    public int compressWidth = 0;
    public int compressHeight = 0;
    public String tempDir;

    public ArrayList<String> inputFilePath = null;
    public ArrayList<String> trimFilePath = null;

    public int trimMode = 0;
    public int toGifFrame = 8;

    public SerializeEditData(String output) {
        tempDir = output;
    }

    public SerializeEditData contentStorageAdapt() {
        SerializeEditData result = (SerializeEditData) UriUtils.a(this);
        // convert file path to Uri path
        for (int index = 0; index < result.inputFilePath.size(); index++)
            result.inputFilePath.set(index, ScopedStorageURI.wrapperPathForJNI(result.inputFilePath.get(index), false));
        for (int index = 0; index < result.trimFilePath.size(); index++)
            result.trimFilePath.set(index, ScopedStorageURI.wrapperPathForJNI(result.trimFilePath.get(index), true));
        return result;
    }

}
