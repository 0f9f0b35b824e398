/*
 * Result holder for a delete or rename on a VideoItem: success flags, the operation code, the
 * EditText used, the real file path and two existence flags.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import android.widget.EditText;

import app.video.VideoItem;

public class WrapMyVideoEntity {

    public boolean deleteResult;
    public boolean renameResult;

    /**
     * 0删除视频，1重命名，2选择多个执行了操作
     */
    public int flag;
    public EditText editText;
    public VideoItem myVideoEntity;
    /**
     * 重命名的时候判断该文件是否存在
     */
    public boolean isFileExist;
    public String fileRealPath;
    /**
     * 重命名完毕之后给出提示，该文件名字已经存在
     */
    public boolean isAlreadyExist;
}
