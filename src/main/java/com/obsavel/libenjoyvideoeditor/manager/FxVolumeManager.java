/*
 * Holds the volume constants for sound types, mix targets and fade directions. A lazily created
 * singleton reports whether per-track volume handling is on and whether fades apply to music.
 */
package com.obsavel.libenjoyvideoeditor.manager;

import render.EditorConfig;

/**
 * 音量处理类
 */

public class FxVolumeManager {
    private final String TAG = "FxVolumeManager";



    public static final int VOLUME_SOUND_TYPE_MUSIC = 1;// 音乐
    public static final int VOLUME_SOUND_TYPE_VOICE = 2;// 收音

    public static final int VOLUME_TYPE_ALL = 1;// 音乐+收音+转场音
    public static final int VOLUME_TYPE_MUSIC = 2;// 音乐
    public static final int VOLUME_TYPE_VOICE = 3;// 收音
    public static final int VOLUME_TYPE_FXSOUND = 4;// 转场音

    public static final int VOLUME_GRADUAL_STATE_UP = 1;// 渐强
    public static final int VOLUME_GRADUAL_STATE_DOWN = 2;// 渐弱





    private static FxVolumeManager fxVolumeManager;

    public static FxVolumeManager getInstance() {
        if (fxVolumeManager == null) {
            fxVolumeManager = new FxVolumeManager();
        }
        return fxVolumeManager;
    }

    /*当前MediaDataBase使用多音量处理，即对数据库音乐和音效数据进行操作时可以生效*/
    public boolean enableDiffVolumeFunc() {
        // Always true, so per-track volume handling is on for every database.
        return true;
    }

    /**
     * 渐暖渐弱效果开启状态
     */
    public static boolean isFadeInOutOnMusic(){
        // The saved fade setting from PrefsManager is read only when EditorConfig.enableVideo is
        // set, and otherwise fades are off.
        if (EditorConfig.enableVideo)
            return PrefsManager.getEditorActivitySettingsMusicFadeStatus();
        else
            return false;
    }
    public void clearVolume(){

    }


}
