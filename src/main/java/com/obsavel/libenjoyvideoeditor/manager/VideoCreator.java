/*
 * Exports an edited project held in a MediaDatabase to an mp4 file, and optionally to a GIF. The
 * audio of source clips, video stickers, music, voice and sound effects is merged into one
 * temporary file through VideoMuxer.mergeAudio, then muxed with a rendered video file (or, in fast
 * mode, the first source clip) into the output directory, and the result may then be turned into a
 * GIF. prepareExporter must run first; it selects sequential mode, where the startExportAVStream
 * thread merges audio itself before muxing. If startExportAudioStream is called after
 * prepareExporter, audio merging runs on its own thread, and the finished flags, read and written
 * under exportLocker, let only the thread that finishes second do the mux. Progress and the final
 * path go to IExportListener, and temporary files are collected in mTempFileList and deleted in
 * closeAVEditor.
 */
package com.obsavel.libenjoyvideoeditor.manager;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.IExportListener;
import com.obsavel.libenjoyvideoeditor.companion.Tools;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.FxMusicEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxSoundEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyFileUtil;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import com.obsavel.libenjoyvideoeditor.util.TimeUtil;

import enjoy.log.Logger;

import hl.productor.aveditor.MediaSourceInfo;
import hl.productor.aveditor.ffmpeg.AVClipItem;
import hl.productor.aveditor.ffmpeg.EditorConstants;
import hl.productor.aveditor.ffmpeg.AVMuxTaskDescriptor;
import hl.productor.aveditor.ffmpeg.AVTools;
import hl.productor.aveditor.ffmpeg.AudioMergeTaskDescriptor;
import hl.productor.aveditor.ffmpeg.ScopedStorageURI;
import hl.productor.aveditor.ffmpeg.SerializeEditData;
import hl.productor.aveditor.ffmpeg.VideoMuxer;

import java.io.File;
import java.util.ArrayList;

import render.EditorConfig;
import render.MediaType;

public class VideoCreator {
    private static final String TAG = "VideoCreator";

    /**
     * Stage codes passed as the type argument of updateProgress; OUTPUT_STATE_OPENGL (0) is also
     * the "running" value of the two UI progress-state fields, which are set to 1 when a stage
     * ends.
     */
    public static final int OUTPUT_STATE_OPENGL = 0;
    public static final int OUTPUT_STATE_MUXER = 1;
    public static final int OUTPUT_STATE_TOGIF = 2;
    /**
     * Values of exportAVMethod: sequential means one thread merges audio and muxes; parallel means
     * the audio merge runs on its own thread.
     */
    private static final int EXPORT_AV_SEQUENTIAL = 0; /* 顺序执行 */
    private static final int EXPORT_AV_PARALLEL = 1; /* AV并行 */
    private static final boolean VStickerSupport = true;

    private ArrayList<String> mTempFileList = null;
    /**
     * Guards mTempFileList, merge_desc, outputPathExtern, exportAVMethod and both finished flags,
     * which the video and audio export threads touch.
     */
    private Object exportLocker = new Object();
    private Handler mHandler = null;
    private IExportListener iExportListener = null;
    private MediaDatabase mMediaDatabase = null;

    private String outputPathExtern = null;

    /**
     * Each flag is set under exportLocker by its own stage; whichever stage sees the other flag
     * already set is the one that runs the mux.
     */
    private boolean audioExportFinished = false;
    private boolean videoExportFinished = false;
    /**
     * Rendered video path recorded by videoPrepared, so the audio thread can mux it when it
     * finishes last.
     */
    private String m4vPath = null;

    private int exportAVMethod = EXPORT_AV_PARALLEL;
    private AudioMergeTaskDescriptor merge_desc = null;

    private Context context = null;
    private String outDir = null;
    private String outName = null;

    private int exportMode = 3;
    private boolean FastExportModeIsEnabled = false;
    private boolean exportingIsCanceled = false;
    private boolean isReleased = false;
    private boolean isGifMode = false;
    private boolean isSingleVideoToGif = false;
    private int gifModeWidth = 0;
    private int gifModeHeight = 0;

    private int mux_ui_progress_state = 0;
    private int togif_ui_progress_state = 0;

    /**
     * Milliseconds since the last progress-0 message, updated by audioMutexInfoHandler.
     */
    private long passTime = 0;

    /**
     * Places every video clip back to back from time 0, whatever its own timeline, using
     * getDuration() and, when that is not positive, the native audio duration of the file; clips
     * with neither are skipped. For durations 3000 and 2000 the items get timelines [0,3000] and
     * [3000,5000], with trim off. Returns null rather than an empty list when no clip qualifies.
     */
    public static ArrayList<AVClipItem> toAVClipItem_MediaClipForText(ArrayList<MediaClip> list) {
        ArrayList<AVClipItem> fileList = new ArrayList<>();
        long st = 0; /* 用于连续排列媒体 */
        for (int i = 0; list != null && i < list.size(); i++) {
            MediaClip clip = list.get(i);
            if (clip.mediaClipType == MediaType.Video) {
                long en;
                en = clip.getDuration();
                if (en <= 0) {
                    en = AVTools.nativeGetAudioRealDuration(ScopedStorageURI.resolveUri(clip.path, false));
                    if (en <= 0) continue;
                }
                en += st;
                AVClipItem cm = new AVClipItem(clip.path, (en - st), 1);
                cm.setTimeLine(st, en);
                cm.setTrim(false, 0, 0);
                fileList.add(cm);
                st = en;
            }
        }
        return  ((fileList.size() > 0) ? fileList : null);
    }

    /**
     * Converts the video clips of the main track for the audio merge, keeping their project
     * timeline, trim, speed and volume; non-video clips contribute no audio.
     */
    private static ArrayList<AVClipItem> transToAVClipItem_MediaClip(ArrayList<MediaClip> list) {
        ArrayList<AVClipItem> fileList = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            MediaClip clip = list.get(i);
            if (clip.mediaClipType == MediaType.Video) {
                // Durations and trims are in seconds here and become milliseconds, e.g. fxDuration
                // 2.5 gives 2500.
                long en = (long) (clip.fxDuration * 1000);
                AVClipItem cm = new AVClipItem(clip.path, en, 1);
                cm.setTimeLine(clip.getGVideoClipStartTime(), clip.getGVideoClipEndTime());
                // Trim is enabled only when either trim bound is non-zero, so an untrimmed clip
                // plays from its start.
                cm.setTrim(((clip.trimStartTime != 0) || (clip.trimEndTime != 0)),
                        (long) (clip.trimStartTime * 1000.0),
                        (long) (clip.trimEndTime * 1000.0));
                // Volume is stored as a percentage, so 80 becomes a gain of 0.8.
                cm.setVolume((float)clip.videoVolume / 100f, false);
                cm.setSpeed(clip.videoPlaySpeed);
                cm.setLoop(false);
                fileList.add(cm);
            }
        }
        return  ((fileList.size() > 0) ? fileList : null);
    }

    private static ArrayList<AVClipItem> transToAVClipItem_music(ArrayList<FxMusicEntity> list) {
        ArrayList<AVClipItem> fileList = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            FxMusicEntity music = list.get(i);
            // Prefers the source file when it exists as a regular file, otherwise falls back to
            // dstPath; a null result becomes an empty path instead of null.
            String audioPath = isFileValid(music.srcPath) ? music.srcPath : music.dstPath;
            audioPath = audioPath != null ? audioPath : "";
            long en = (long) (music.musicDuration * 1000f);
            AVClipItem cm = new AVClipItem(audioPath, en, 0);
            cm.setTimeLine((long) (music.gVideoStartTime * 1000.0),
                    (long) (music.gVideoEndTime * 1000.0));
            cm.setTrim(true,
                    (long) (music.trimStartTime * 1000f),
                    (long) (music.trimEndTime * 1000f));
            cm.adjustTrim();
            cm.setVolume((float)music.volume / 100, false);
            cm.setLoop(music.loop);
            // Fade-in and fade-out of EditorConstants.FADE_DURATION_MS are applied only when the
            // global music fade setting is on.
            if (FxVolumeManager.isFadeInOutOnMusic()) {
                cm.setFadeInOut(EditorConstants.FADE_DURATION_MS, EditorConstants.FADE_DURATION_MS);
            }
            fileList.add(cm);
        }
        return ((fileList.size() > 0) ? fileList : null);
    }

    private static ArrayList<AVClipItem> transToAVClipItem_sound(ArrayList<FxSoundEntity> list) {
        ArrayList<AVClipItem> fileList = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            FxSoundEntity sound = list.get(i);
            long en = (long) (sound.soundDuration * 1000f);
            AVClipItem cm = new AVClipItem(sound.srcPath, en, 0);
            cm.setTimeLine((long) (sound.gVideoStartTime * 1000.0),
                    (long) (sound.gVideoEndTime * 1000.0));
            cm.setTrim(true,
                    (long) (sound.trimStartTime * 1000f),
                    (long) (sound.trimEndTime * 1000f));
            cm.adjustTrim();
            cm.setVolume((float)sound.volume / 100, false);
            cm.setLoop(sound.loop);
            fileList.add(cm);
        }
        return ((fileList.size() > 0) ? fileList : null);
    }

    private static ArrayList<AVClipItem> transToAVClipItem_vSticker(ArrayList<FxStickerEntity> list) {
        ArrayList<AVClipItem> fileList = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            FxStickerEntity videoSticker = list.get(i);
            // The sticker's own file is probed for its length because the entity supplies only
            // start and end times on the project timeline.
            MediaSourceInfo li = new MediaSourceInfo(videoSticker.path, true);
            long il = li.durationMs();
            AVClipItem cm = new AVClipItem(videoSticker.path, il, 1);
            cm.setTimeLine((long) (videoSticker.fxStartTime * 1000.0), (long) (videoSticker.fxEndTime * 1000.0));
            cm.setTrim((0 != videoSticker.trimStartTime) || (0 != videoSticker.trimEndTime),
                    (long) (videoSticker.trimStartTime * 1000.0),
                    (long) (videoSticker.trimEndTime * 1000.0));
            cm.setVolume(videoSticker.volume, false);
            cm.setSpeed(1.0F);
            cm.setLoop(false);
            fileList.add(cm);
        }
        return ((fileList.size() > 0) ? fileList : null);
    }

    private static ArrayList<AVClipItem> transToAVClipItem_Voice(ArrayList<SoundEntity> list) {
        ArrayList<AVClipItem> fileList = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            SoundEntity voice = list.get(i);
            // duration is multiplied as a long, so it is treated as whole seconds, e.g. 4 gives
            // 4000 ms.
            final long en = voice.duration * 1000L;
            AVClipItem cm = new AVClipItem(voice.path, en, 0);
            cm.setTimeLine((long) (voice.gVideoStartTime * 1000.0),
                    (long) (voice.gVideoEndTime * 1000.0));
            // Trim is enabled with zero bounds and then normalised by adjustTrim; the voice item
            // is marked to loop.
            cm.setTrim(true, 0, 0);
            cm.adjustTrim();
            cm.setVolume((float)voice.volume / 100, false);
            cm.setLoop(true);
            fileList.add(cm);
        }
        return ((fileList.size() > 0) ? fileList : null);
    }

    /**
     * Builds one AudioMergeTaskDescriptor spanning the whole project and merges all audio sources
     * into a temporary mp4 under the ".expTmp/" folder of the editor root. The merge file is
     * registered as a temporary file, so closeAVEditor deletes it once the mux is done.
     */
    private void runAVEditor(Context context, String outDir) {
        if (mMediaDatabase == null) {
            return;
        }
        // generateValidFilePath only steps around a directory of the same name; an existing
        // regular file keeps the same path.
        String mergePath = generateValidFilePath(checkAndMkDir(EnFileManager.getVideoEditorRootPath()
                + ".expTmp/"), ".mergeTmp", ".mp4");
        AudioMergeTaskDescriptor merge_desc = new AudioMergeTaskDescriptor(mergePath,
                (long) (mMediaDatabase.getMediaTotalTime() * 1000), checkAndMkDir(EnFileManager.getAppTmpPath()));
        addAVEditorTmpFile(merge_desc.getMergeFile());

        // Clip audio is left out entirely when the project's video track is muted; the other
        // tracks are still added.
        if (!mMediaDatabase.isVideosMute) {
            ArrayList<AVClipItem> tmp = transToAVClipItem_MediaClip(mMediaDatabase.getClipList());
            merge_desc.addAudioTrack(tmp);
        }

        ArrayList<AVClipItem> tmp = transToAVClipItem_vSticker(mMediaDatabase.getVideoStickerList());
        merge_desc.addAudioTrack(tmp);

        tmp = transToAVClipItem_music(mMediaDatabase.getMusicList());
        merge_desc.addAudioTrack(tmp);

        tmp = transToAVClipItem_Voice(mMediaDatabase.getVoiceList());
        merge_desc.addAudioTrack(tmp);

        tmp = transToAVClipItem_sound(mMediaDatabase.getFxSoundList());
        merge_desc.addAudioTrack(tmp);

        merge_desc.normalWaveProtect();
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MergeDurationMs =" + merge_desc.getMergeDurationMs() + "ms");
        /* merge the audio tracks into one file. */
        if (!exportingIsCanceled) VideoMuxer.getInstance().mergeAudio(merge_desc);

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "nativeAudioMerge end");
        // After a cancel no descriptor is published, so runAVMux then adds no audio item.
        if (exportingIsCanceled) {
            merge_desc = null;
        }
        // Published under the lock because runAVMux may run on the other export thread in parallel
        // mode.
        synchronized (exportLocker) {
            this.merge_desc = merge_desc;
        }
    }

    /**
     * Muxes the video source and the merged audio into the final mp4 in outDir, named by
     * EnFileManager from baseName and the current language, and publishes the path through
     * setOutputPath.
     */
    private void runAVMux(Context context, String outDir, String avPath, String baseName) {
        if (mMediaDatabase == null) {
            return;
        }
        String outputPath = "";
        if (checkAndMkDir(outDir) != null) {
            outputPath = outDir + EnFileManager.getFileNameByCurrentLuanguge(context, ".mp4", baseName);
        }
        /* output file name */

        long du = (long) (mMediaDatabase.getMediaTotalTime() * 1000);

        // Read under the lock since runAVEditor may have stored it from another thread.
        AudioMergeTaskDescriptor merge_desc;
        synchronized (exportLocker) {
            merge_desc = this.merge_desc;
        }

        AVMuxTaskDescriptor md = new AVMuxTaskDescriptor(outputPath, du, EnFileManager.getAppTmpPath());

        // Normal export uses the rendered file avPath at a forced 30 fps and registers it for
        // deletion; fast export (SetExportMode with anything other than 3 or 4) takes the first
        // source clip directly, with its trim and speed.
        if (!FastExportModeIsEnabled) {
            addAVEditorTmpFile(avPath);
            md.setVideoItem(new AVClipItem(avPath, 0L, 1)
                    .setTimeLine(0L, du)
                    .setForceFrameRate(30));
        }
        else {
            if (mMediaDatabase.getClipList().size() > 0) {
                MediaClip clip = mMediaDatabase.getClipList().get(0);
                if (clip != null) {
                    md.setVideoItem(new AVClipItem(clip.path, 0L, 1)
                            .setTimeLine(0L, du)
                            .setTrim(true, (long) (clip.trimStartTime * 1000),
                                    (long) (clip.trimEndTime * 1000))
                            .setSpeed(clip.videoPlaySpeed));
                }
            }
        }

        // The audio item is added only when a merge result exists, i.e. the merge ran and was not
        // cancelled.
        if (merge_desc != null) {
            md.setAudioItem(new AVClipItem(merge_desc.getMergeFile(), 0L, 0)
                    .setTimeLine(0L, du)
                    .setTrim(false, 0, 0)
                    .setFadeInOut(0, 0));
        }

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "finalPath: " + outputPath);
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "FastExportModeIsEnabled:" + FastExportModeIsEnabled);
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "nativeAudioVideoMux start");

        if (!exportingIsCanceled) {
            // Clears earlier muxer events so the avio_open2 check below only sees events from this
            // mux.
            VideoMuxer.getInstance().resetEvent();
            VideoMuxer.getInstance().mux(md);
        }

        if (VideoMuxer.getInstance().hasEvent() && !exportingIsCanceled) {
            BaseBundle ret = VideoMuxer.getInstance().getEvent("op", "avio_open2");
            if (ret != null) {
                if (ret.containsKey("detail")) {
                    String detail = ret.getString("detail");
                    if (!detail.contains("content://")) {
                        md.resetMuxFile(ScopedStorageURI.resolveUri(outputPath, true));
                        if (!exportingIsCanceled) {
                            VideoMuxer.getInstance().mux(md);
                        }
                    }
                }
            }
        }
        // setOutputPath deletes the file and publishes null when the export was cancelled
        // meanwhile.
        setOutputPath(outputPath);
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "nativeAudioVideoMux end");
    }

    /**
     * Returns its argument whether or not the directories exist or could be made, so callers can
     * chain it into a path.
     */
    private static String checkAndMkDir(final String thePath) {
        /* make sure the tmp directory exists. */
        File videoEditorAppPath = new File(thePath);
        if (!videoEditorAppPath.exists()) {
            EnjoyFileUtil.mkdirs(videoEditorAppPath);
        }
        return thePath;
    }

    private void runAVEditorAndMux(Context context, String outDir, String avPath, String baseName) {
        runAVEditor(context, outDir);
        runAVMux(context, outDir, avPath, baseName);
    }

    /**
     * Reports progress 0 for the mux stage, merges audio and muxes, then reports 100, which ends a
     * non-GIF export; skipped for single-video GIF conversion or after a cancel.
     */
    private void muxer(String path) {
        if (isSingleVideoToGif || exportingIsCanceled) return;
        startUpdateMuxUI(getNeedProcessTime(), OUTPUT_STATE_MUXER);
        runAVEditorAndMux(this.context, outDir, path, outName);
        endUpdateMuxUI(OUTPUT_STATE_MUXER);
    }

    /**
     * Deletes each listed path and empties the list; a null list does nothing.
     */
    private static void removeTmpFiles(ArrayList<String> fileList) {
        try {
            if (fileList != null) {
                for (int i = 0; i < fileList.size(); i++) {
                    FileUtil.deleteAll(fileList.get(i));
                }
                fileList.clear();
            }
        } catch (NullPointerException e) {
            Logger.INSTANCE.error(TAG, "没有同步出现了空指针");
        }
    }

    /**
     * Deletes leftovers of a previous run and starts a fresh temp list, so addAVEditorTmpFile
     * records files again; then prepares the shared VideoMuxer.
     */
    private void prepareAVEditor() {
        synchronized (exportLocker) {
            removeTmpFiles(mTempFileList);
            mTempFileList = new ArrayList<>();
            merge_desc = null;
        }
        VideoMuxer.getInstance().prepare();
    }

    /**
     * Runs the audio merge when in sequential mode, or when called from the audio thread
     * (activelyLock) before audio is done; the video thread in parallel mode skips it. Returns
     * true when the caller should mux now: the merge ran and video was already finished, or the
     * export is a single-video GIF.
     */
    private boolean audioMerge(boolean activelyLock) {
        boolean tryMerge = false;
        synchronized (exportLocker) {
            tryMerge = exportAVMethod == EXPORT_AV_SEQUENTIAL || (activelyLock && !audioExportFinished);
        }

        if (tryMerge) {
            // A single-video GIF needs no audio merge, but the finished flag is still set so
            // videoPrepared can proceed.
            if (!isSingleVideoToGif) {
                prepareAVEditor();
                runAVEditor(this.context, outDir);
            }
            synchronized (exportLocker) {
                audioExportFinished = true;
                tryMerge = videoExportFinished;
            }
        }

        return tryMerge || isSingleVideoToGif;
    }

    /**
     * Clears the merge descriptor and deletes every registered temp file; the list becomes null,
     * so later addAVEditorTmpFile calls are ignored until prepareAVEditor runs again.
     */
    private void closeAVEditor() {
        synchronized (exportLocker) {
            merge_desc = null;
            removeTmpFiles(mTempFileList);
            mTempFileList = null;
        }
        mux_ui_progress_state = 1;
        togif_ui_progress_state = 1;
    }

    public boolean isSingleVideoToGif(){
        return isSingleVideoToGif;
    }

    /**
     * True only for a non-empty path naming an existing regular file.
     */
    private static boolean isFileValid(String apath) {
        if (apath == null || apath.isEmpty()) {
            return false;
        }

        File f = new File(apath);
        if (!f.exists() || !f.isFile()) {
            return false;
        }

        return true;
    }

    private static boolean isFileDirectory(String apath) {
        File f = new File(apath);
        if (f.exists() && f.isDirectory()) {
            return true;
        }
        return false;
    }

    /**
     * Appends _0, _1 and so on while the candidate path is an existing directory; for example, if
     * ".mergeTmp.mp4" is a directory the result is ".mergeTmp_0.mp4".
     */
    private static String generateValidFilePath(String folder, String baseName, String ext) {
        int cnt = 0;
        String path = folder + baseName + ext;
        while (isFileDirectory(path)) {
            Log.e(TAG, path + " is dir, reproduce again.\n");
            path = folder + baseName + "_" + cnt + ext;
            cnt++;
        }
        return path;
    }

    /**
     * 设置
     *
     * @param mode 导出模式
     */
    public void SetExportMode(int mode) {
        // Modes 3 and 4 keep full export with a rendered video; every other value switches
        // runAVMux to muxing the first source clip directly.
        exportMode = mode;
        if (3 == mode || 4 == mode) {
            FastExportModeIsEnabled = false;
        } else {
            FastExportModeIsEnabled = true;
        }
    }

    public int getExportMode() {
        return exportMode;
    }

    public void setHandler(Handler handler) {

        mHandler = handler;

    }

    public void setIExportListener(IExportListener exportListener) {

        this.iExportListener = exportListener;

    }

    public void setGifMode(boolean isGifMode, boolean isSingleVideoToGif, int gifModeWidth, int gifModeHeight) {
        this.isGifMode = isGifMode;
        this.isSingleVideoToGif = isSingleVideoToGif;
        this.gifModeWidth = gifModeWidth;
        this.gifModeHeight = gifModeHeight;
    }

    public boolean isGifMode() {
        return isGifMode;
    }

    public MediaDatabase getMediaDatabase() {
        return mMediaDatabase;
    }

    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        mMediaDatabase = mediaDatabase;
    }

    public String getOutputPathExtern() {
        return outputPathExtern;
    }

    public void setOutputPathExtern(String outputPathExtern) {
        this.outputPathExtern = outputPathExtern;
    }

    /**
     * On cancel the file is deleted and null is published, so listeners never receive a path to a
     * partial output.
     */
    private void setOutputPath(String outputPath) {
        if (exportingIsCanceled && outputPath != null) {
            FileUtil.deleteAll(outputPath);
            outputPath = null;
        }
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, " setOutputPath  = " + (TextUtils.isEmpty(outputPath) ? "null" : outputPath));
        synchronized (exportLocker) {
            this.outputPathExtern = outputPath;
        }
    }

    /**
     * Deletes the current output and clears the path; used when an intermediate mp4 is replaced by
     * its GIF and when an export is cancelled.
     */
    public void deleteOutputPathExtern() {
        if (outputPathExtern != null) {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, " deleteOutputPathExtern  = " + outputPathExtern);
            FileUtil.deleteAll(outputPathExtern);
            synchronized (exportLocker) {
                outputPathExtern = null;
            }

        }
    }

    private void endUpdateMuxUI(int type) {
        mux_ui_progress_state = 1;
        updateProgress(100, type);
    }

    private void startUpdateMuxUI(int timeout, int type) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "startUpdateMuxUI");
        mux_ui_progress_state = OUTPUT_STATE_OPENGL;
        updateProgress(0, type);
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    private void endUpdateToGifUI(int type) {
        togif_ui_progress_state = 1;
        updateProgress(100, type);
    }

    private void startUpdateToGifUI(int timeout, int type) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "startUpdateToGifUI begin");
        togif_ui_progress_state = OUTPUT_STATE_OPENGL;
        updateProgress(0, type);
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * A progress of 100 from the mux stage finishes a normal export but is only a progress update
     * in GIF mode, where the GIF stage reports the finish; values below 100 are forwarded as
     * progress. Nothing happens without a listener.
     */
    private void updateProgress(int progress, int type) {
        if (iExportListener != null) {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG,"updateProgress progress:" + progress);

            if (progress == 100) {
                if(!isGifMode && OUTPUT_STATE_MUXER == type) {
                    iExportListener.onExportFinish(outputPathExtern);
                }else if(isGifMode && OUTPUT_STATE_MUXER == type) {
                    iExportListener.onExportUpdateProcess(progress);
                }else if(isGifMode && OUTPUT_STATE_TOGIF == type) {
                    iExportListener.onExportFinish(outputPathExtern);
                }
            } else {
                iExportListener.onExportUpdateProcess(progress);
            }

            // In debug or protected builds the progress value is also sent to
            // audioMutexInfoHandler, which times the export.
            if (EditorConfig.isDebugMode(ContextUtilKt.appContext)
                    || EditorConfig.isProtected(ContextUtilKt.appContext)) {
                audioMutexInfoHandler.sendEmptyMessage(progress);
            }
        }
    }

    /**
     * Runs on the main looper; message 0 marks the start time, and every message stores the
     * elapsed milliseconds into passTime.
     */
    private Handler audioMutexInfoHandler = new Handler(Looper.getMainLooper()) {

        long lastTime = 0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                lastTime = TimeUtil.getCurTimeMillis();
            }
            passTime = TimeUtil.getCurTimeMillis() - lastTime;
        }
    };

    /**
     * Estimates twice the project length in milliseconds, e.g. a 10 s project gives 20000; 0
     * without a database.
     */
    private int getNeedProcessTime() {
        if (mMediaDatabase == null) {
            return 0;
        }
        return (int) (mMediaDatabase.getMediaTotalTime() * 1000f * 2f);
    }

    /**
     * Converts a video to a GIF in the same folder with the same base name, e.g. /a/out.mp4 gives
     * /a/out.gif. The source is the recorded m4vPath for single-video conversion, otherwise the
     * muxed output.
     */
    private void video2gif() {
        String path = null;
        if (isSingleVideoToGif) {
            path = m4vPath;
        } else {
            path = outputPathExtern;
        }
        if ((isGifMode || isSingleVideoToGif) && path != null && !exportingIsCanceled) {
            int duration = 0;
            // Duration comes from the project when one is set, otherwise from probing the file
            // itself.
            if (mMediaDatabase != null) {
                duration = (int) (mMediaDatabase.getMediaTotalTime() * 1000);
            } else {
                /* 单个gif */
                MediaSourceInfo li = new MediaSourceInfo(path, true);
                duration = li.durationMs();
            }
            startUpdateToGifUI(duration, OUTPUT_STATE_TOGIF);
            /* togif */
            ArrayList<String> fileList = new ArrayList<String>();
            fileList.add(path);

            String tmpStr = FileUtil.getFilePathByPath(path) + File.separator + FileUtil.getFileNameNoEx(FileUtil.getFileNameByPath(path)) + ".gif";

            SerializeEditData ed = Tools.readyForVideoExportWithData(
                    context,
                    0,
                    fileList,
                    tmpStr,
                    tmpStr,
                    0,
                    duration,
                    gifModeWidth,
                    gifModeHeight,
                    0);
            // Sets the GIF frame value to 8 before the native conversion.
            ed.toGifFrame = 8;
            AVTools.nativeMakeGif(ed.contentStorageAdapt());
            // In project GIF mode the intermediate mp4 is deleted and replaced as the published
            // output by the GIF.
            if (isGifMode && !isSingleVideoToGif) {
                deleteOutputPathExtern();
            }
            setOutputPath(tmpStr);
            endUpdateToGifUI(OUTPUT_STATE_TOGIF);
        }
        /* 将生成的文件输出路径置空. */
        if (exportingIsCanceled) {
            deleteOutputPathExtern();
        }
    }

    /**
     * For each pair of consecutive video clips where the later one has an effect, shortens the
     * earlier clip by that effect's duration; the database clips are changed in place.
     */
    private static void adjustClipList(MediaDatabase mMediaDatabase) {
        if (mMediaDatabase == null) {
            return;
        }
        int count = mMediaDatabase.getClipList().size();
        for (int i = 1; i <= count - 1; i++) {
            MediaClip preVideoItem = mMediaDatabase.getClipList().get(i - 1);
            MediaClip curVideoItem = mMediaDatabase.getClipList().get(i);
            if (preVideoItem.mediaClipType == MediaType.Video
                    && curVideoItem.mediaClipType == MediaType.Video) {
                if (curVideoItem.hasEffect) {
                    Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "the " + i + "th clip have effect time adjusted ");
                    truncateMediaClip(mMediaDatabase, i - 1, curVideoItem.effectDuration);
                }
            }
        }
    }

    /**
     * An untrimmed clip (trimEndTime 0) gets an end of fxDuration minus the effect, e.g. 5 and 1
     * give 4; a trimmed clip keeps its start and loses the effect length, e.g. 1 to 4 with 0.5
     * gives 1 to 3.5.
     */
    private static void truncateMediaClip(MediaDatabase mMediaDatabase, int index, float effectDuration) {
        if (mMediaDatabase == null) {
            return;
        }
        MediaClip video = mMediaDatabase.getClipList().get(index);
        if (video.trimEndTime == 0) {
            video.trimEndTime = video.fxDuration - effectDuration;
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "the " + index + "th clip time is adjust to " + video.trimEndTime
                    + "second");
        } else {
            float trimd = video.trimEndTime - video.trimStartTime - effectDuration;
            video.trimEndTime = video.trimStartTime + trimd;
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "the " + index + "th clip time is adjust to " + trimd + "second");
        }
    }

    /**
     * Records the path of the first collage video clip and of the last later one, and returns true
     * when at least one exists and both paths are equal. With just one collage clip, path_d2 keeps
     * its initial value and the comparison is against that.
     */
    private static boolean setDualSameVideoClipTag(MediaDatabase mMediaDatabase) {
        if (mMediaDatabase == null) {
            return false;
        }
        int count = mMediaDatabase.getClipList().size();
        String path_d1 = "path1";
        String path_d2 = "path2";
        boolean isDualClip = false;
        int cnt = 0;
        for (int i = 0; i < count; i++) {
            MediaClip clip = mMediaDatabase.getClipList().get(i);
            if (clip.mediaClipType == MediaType.Video) {
                if (clip.isVideoCollageClip) {
                    if (cnt == 0) {
                        path_d1 = clip.path;
                        cnt++;
                    } else {
                        path_d2 = clip.path;
                    }
                    isDualClip = true;
                }
            }
        }
        if (isDualClip && path_d1.equals(path_d2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ignored when no export is prepared, because the list is null then.
     */
    private void addAVEditorTmpFile(String path) {
        synchronized (exportLocker) {
            if (mTempFileList != null) {
                mTempFileList.add(path);
            }
        }
    }

    /**
     * Records the rendered video and marks video done; returns true when this thread should mux,
     * i.e. sequential mode or audio already merged.
     */
    private boolean videoPrepared(String path) {
        boolean __finished = true;
        m4vPath = path;
        synchronized (exportLocker) {
            videoExportFinished = true;
            __finished = (exportAVMethod == EXPORT_AV_SEQUENTIAL || audioExportFinished);
        }
        return __finished;
    }

    /**
     * The cancel flag is set first so worker threads skip their remaining merge, mux and GIF steps
     * and delete outputs; the muxer is aborted and temporary files are removed.
     */
    public void abortExporter() {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, " abortExporter");
        exportingIsCanceled = true;
        VideoMuxer.getInstance().abort();
        closeAVEditor();
    }

    /**
     * Drops pending handler messages and the database, so any later merge or mux returns early,
     * then deletes temporary files.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mMediaDatabase = null;
        isReleased = true;
        closeAVEditor();
    }

    /**
     * Must run before each export; it resets cancellation and both finished flags and selects
     * sequential mode, which startExportAudioStream can then switch to parallel.
     */
    public void prepareExporter(Context context, String outDir, String outPath) {
        this.exportingIsCanceled = false;
        this.isReleased = false;
        this.context = context;
        this.outDir = outDir;
        this.outName = outPath;
        synchronized (exportLocker) {
            this.exportAVMethod = EXPORT_AV_SEQUENTIAL;
            this.audioExportFinished = false;
            this.videoExportFinished = false;
        }
    }

    /**
     * Runs on a new thread with the path of the rendered video. In sequential mode it merges audio
     * then muxes; in parallel mode it muxes only if the audio thread already finished. The thread
     * that does not mux leaves the temp files for the other, unless cancelled.
     */
    public void startExportAVStream(final String m4vPath) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, " startExportAVStream");
        // 在一个单独线程中处理编码工作
        new Thread(new Runnable() {
            @Override
            public void run() {
                audioMerge(false);
                boolean isFinished = videoPrepared(m4vPath);
                if (isFinished) {
                    muxer(m4vPath);
                    video2gif();
                }

                if (exportingIsCanceled || isFinished) {
                    /* Try to close MuxTask. */
                    closeAVEditor();
                }
            }
        }).start();
    }

    /**
     * Switches to parallel mode and merges audio on a new thread, so it must follow
     * prepareExporter; it muxes the recorded m4vPath only if the video stage already finished.
     */
    public void startExportAudioStream() {
        synchronized (exportLocker) {
            this.exportAVMethod = EXPORT_AV_PARALLEL;
            this.audioExportFinished = false;
        }

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, " startExportAudioStream");
        // 在一个单独线程中处理编码工作
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isFinished = audioMerge(true);
                if (isFinished) {
                    muxer(m4vPath);
                    video2gif();
                }

                if (exportingIsCanceled || isFinished) {
                    /* Try to close MuxTask. */
                    closeAVEditor();
                }
            }
        }).start();
    }

    /**
     * Prepares and starts in sequential mode, so audio is merged on the same thread before the
     * mux.
     */
    public void prepareAndstartExportAVStream(Context context, String outDir, String outName, String m4vPath) {
        this.prepareExporter(context, outDir, outName);
        this.startExportAVStream(m4vPath);
    }
}
