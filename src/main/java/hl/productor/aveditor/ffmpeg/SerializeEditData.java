/*
 * Bundles the settings of one native edit job, such as trim ranges, compress size, encode type,
 * file paths and temp directory, into a Serializable object that Tools.startMediaTask passes to
 * the native trim/merge call.
 */
package hl.productor.aveditor.ffmpeg;

import com.obsavel.libenjoyvideoeditor.manager.EnFileManager;

import app.runtime.MediaUtils;

import java.io.Serializable;
import java.util.ArrayList;

import v4.EncodeConfig;

public class SerializeEditData implements Serializable {

    private static final long serialVersionUID = 1L;
    public int editType = 0;
    public int[] trimStartTime = null;
    public int[] trimDuration = null;
    public int trimTotalNum = 0;
    public int trimOnlyAudioOrNot = 0;
    public int compressWidth = 0;
    public int compressHeight = 0;
    public int videoEncodeType = EncodeConfig.defaultVideoEncodeType;
    public ArrayList<String> inputFilePath = null;
    public ArrayList<String> trimFilePath = null;
    public int trimMode = 0;
    /**
     * Taken from the app temp path when the object is built, unless the one-argument constructor
     * overwrites it.
     */
    public String tempDir = EnFileManager.getAppTmpPath();
    public double frenquencyChangeRatio = 0;
    public int ffVideoVolume;
    public float ffSpeed;
    public int toGifFrame = 8;

    public SerializeEditData() {

    }

    public SerializeEditData(String tempDir) {
        this.tempDir = tempDir;
    }

    /**
     * 内容存储适配
     */
    public SerializeEditData contentStorageAdapt() {
        // Works on a deep copy, so the receiver keeps its unresolved paths. Input paths resolve
        // with false and trim paths with true, and each list keeps its order.
        SerializeEditData result = (SerializeEditData) MediaUtils.deepCopy(SerializeEditData.this);
        for (int index = 0; index < result.inputFilePath.size(); index++) {
            String desPath = ScopedStorageURI.resolveUri(result.inputFilePath.get(index), false);
            result.inputFilePath.set(index, desPath);
        }
        for (int index = 0; index < result.trimFilePath.size(); index++) {
            String desPath = ScopedStorageURI.resolveUri(result.trimFilePath.get(index), true);
            result.trimFilePath.set(index, desPath);
        }
        return result;
    }
}
