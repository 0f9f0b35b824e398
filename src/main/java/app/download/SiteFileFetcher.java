/*
 * Downloads one material described by a SiteInfoBean on its own thread, resuming from whatever
 * bytes are already on disk. The constructor looks at the data file and its companion ".size" file
 * and chooses one of three starts: finish at once, restart from zero, or resume. run() then
 * fetches the total length and stores it in the ".size" file. It streams a ranged GET into the
 * data file, allowing up to three failed attempts. On completion, category 0 archives are unzipped
 * into a sibling "material" folder and recorded by finishDownload, other categories go through
 * sendCompletedCopy, and progress and failures reach the bean's listener and the application's
 * material state map.
 */
package app.download;

import android.os.Handler;

import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.model.bean.FileAccess;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;

import app.common.FileHelper;
import app.common.Logger;
import app.common.ZipUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

import app.resid.ResourceIds;

import org.json.JSONObject;

import report.ReportApi;
import report.ReportCallback;

public class SiteFileFetcher extends java.lang.Thread {
    /**
     * Upper bound on attempts; the do-while in run() and the error reporting in saveFileLength and
     * fetchFileLength all compare retryCount against it.
     */
    private final int maxRetries = 3;
    /**
     * Counts failed attempts; run() resets it to 0 once a response stream is open, so only
     * failures since the last successful connection add up.
     */
    private int retryCount = 0;
    /**
     * Target file at sFilePath/sFileName; its length on disk is the resume point when the fetcher
     * is built.
     */
    private File dataFile;
    /**
     * Companion file at the same path plus ".size"; saveFileLength writes the total length into it
     * as a 4-byte int.
     */
    private File sizeFile;
    private java.io.DataOutputStream fileWriter;
    /**
     * Running byte count, seeded from the data file's length and grown by updateProgress; every
     * change is mirrored into siteInfo.downloadLength as an int.
     */
    private long downloadedBytes;
    /**
     * Total length, -1 until fetched; fetchFileLength returns -2 for an HTTP status of 400 or
     * more, and run() treats -1, 0 and -2 alike as failure.
     */
    private long fileLength;
    private int startMode;
    /**
     * True while the total still has to be fetched and saved; cleared when the data file already
     * exists or once saveFileLength succeeds.
     */
    private boolean lengthPending;
    public boolean paused;
    /**
     * Polled after every chunk written in run(); also set by run() itself when the transfer
     * finishes or a ProtocolException ends it.
     */
    public boolean cancelled;
    /**
     * Set only when the constructor finds the file already complete and finishes it without any
     * network work.
     */
    public boolean completed;
    /**
     * Both messages are read from the application resources when the class is loaded, so the
     * application instance must exist before the first use of this class.
     */
    private static final String storageErrorMessage = VideoEditorApplication.getInstance().getResources().getString(ResourceIds.storageFull);
    private static final String downloadErrorMessage = VideoEditorApplication.getInstance().getResources().getString(ResourceIds.downloadFailed);
    /**
     * Describes the download; the constructor stores this fetcher back into its siteFileFecth
     * field, and finishDownload clears that link.
     */
    private SiteInfoBean siteInfo = null;
    private boolean useCloudfront = false;
    /**
     * Writer for the target file, rebuilt at each attempt at the current resume offset and closed
     * in run()'s finally block.
     */
    private FileAccess fileAccess = null;
    /**
     * Built with no Looper argument, so it binds to the constructing thread's Looper; Android
     * throws if that thread has none.
     */
    private final Handler handler = new Handler();

    /**
     * Chooses the starting state from disk. Example: a 5000-byte data file whose recorded size is
     * 5000 is unzipped and finished here, and the constructor returns early. With a recorded size
     * of 8000 the download resumes from byte 5000. With a short file but progress text at 100 or
     * more, both files are recreated empty and the download restarts from 0.
     */
    public SiteFileFetcher(SiteInfoBean siteInfoBeanp) {
        super();
        startMode = 1;
        fileLength = -1;
        lengthPending = true;
        paused = false;
        cancelled = false;
        completed = false;
        siteInfo = null;
        fileAccess = null;
        useCloudfront = false;
        siteInfo = siteInfoBeanp;
        siteInfoBeanp.siteFileFecth = this;
        // For place 1 both names are opened through openFileOutput with mode 0, which creates them
        // in the app's private files directory and empties any existing content; the returned
        // streams are not kept.
        if (siteInfoBeanp.place == 1) {
            try {
                VideoEditorApplication.getInstance().openFileOutput(siteInfoBeanp.sFileName, 0);
                VideoEditorApplication.getInstance().openFileOutput(siteInfoBeanp.sFileName + ".size", 0);
            } catch (java.io.FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        Logger.info("SiteFileFetch", "tmpFile" + siteInfoBeanp.sFilePath + File.separator + siteInfoBeanp.sFileName);
        Logger.info("SiteFileFetch", "sizeFile" + siteInfoBeanp.sFilePath + File.separator + siteInfoBeanp.sFileName + ".size");
        // Both paths join sFilePath and sFileName with the platform separator; the length file
        // only adds ".size".
        dataFile = new File(siteInfoBeanp.sFilePath + File.separator + siteInfoBeanp.sFileName);
        sizeFile = new File(siteInfoBeanp.sFilePath + File.separator + siteInfoBeanp.sFileName + ".size");
        if (dataFile.exists()) {
            // An existing data file means the length request is skipped on the first pass and the
            // resume point is its current length.
            lengthPending = false;
            downloadedBytes = dataFile.length();
            siteInfo.downloadLength = (int) downloadedBytes;
            try {
                // Any failure from here on, including from readSizeFile, is only logged, which
                // leaves the resume state set above.
                int fiszie = ServiceUtils.readSizeFile(siteInfoBeanp.sFilePath + File.separator + siteInfoBeanp.sFileName);
                Logger.info("SiteFileFetch", "fiszie为" + fiszie);
                // A recorded size above zero with at least that many bytes on disk counts as
                // complete.
                if (fiszie > 0 && dataFile.length() >= fiszie) {
                    String targetDir = siteInfo.sFilePath + File.separator + siteInfo.sFileName;
                    try {
                        // The unzip target is the data path with "material" appended directly,
                        // with no separator, e.g. ".../abc" becomes ".../abcmaterial"; types 5 and
                        // 6 delete that folder first so stale entries do not survive.
                        String materialFolder = targetDir + "material";
                        try {
                            if (siteInfoBeanp.materialType == 5 || siteInfoBeanp.materialType == 6) {
                                FileHelper.deleteFolder(materialFolder);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unzip failures are only logged; finishDownload still runs, and it
                        // deletes the archive.
                        ZipUtil.unzip(targetDir, materialFolder, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    finishDownload(siteInfo, targetDir);
                    completed = true;
                    // finishDownload has set state 3, so the check at the top of run() makes a
                    // later start of this thread do nothing.
                    return;
                } else if (siteInfoBeanp.getProgressText() >= 100) {
                    if (dataFile.exists()) {
                        dataFile.delete();
                    }
                    if (sizeFile.exists()) {
                        sizeFile.delete();
                    }
                    try {
                        dataFile.createNewFile();
                        sizeFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    downloadedBytes = 0;
                    siteInfo.downloadLength = (int) downloadedBytes;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no data file, any leftover size file is dropped and both are created empty;
            // lengthPending stays true so run() fetches the length first.
            if (sizeFile.exists()) {
                sizeFile.delete();
            }
            try {
                dataFile.createNewFile();
                sizeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloadedBytes = 0;
            siteInfo.downloadLength = (int) downloadedBytes;
        }
    }

    /**
     * Records a finished download and removes the downloaded archive. The url parameter is the
     * local data path, not a network address; that file and url plus ".size" are deleted at the
     * end, so callers must unzip before calling.
     */
    private void finishDownload(SiteInfoBean downInfoParm, String url) {
        downInfoParm.state = 3;
        downInfoParm.siteFileFecth = null;
        downInfoParm.isFirstUrl = 1;
        // A category 0 bean with no sort position gets the database's current maximum sort for its
        // material type before saveDownloadInfo stores it.
        if (downInfoParm.materialSort == 0 && downInfoParm.materialCategory == 0) {
            downInfoParm.materialSort = VideoEditorApplication.getInstance().getDownloadManager().database.getMaxSort(downInfoParm.materialType);
        }
        VideoEditorApplication.getInstance().getDownloadManager().database.saveDownloadInfo(downInfoParm);
        // The key is materialID for category 0 and materialGiphyId otherwise, the same rule
        // updateProgress (state 1) and handleError (removal) use for this map.
        VideoEditorApplication.getInstance().getMaterialStateMap().put(downInfoParm.materialCategory == 0 ? downInfoParm.materialID : downInfoParm.materialGiphyId, 3);
        // A task queued under the same key is also moved to state 3, so task list and state map
        // agree.
        if (VideoEditorApplication.getInstance().getTaskList().get(downInfoParm.materialCategory == 0 ? downInfoParm.materialID : downInfoParm.materialGiphyId) != null) {
            VideoEditorApplication.getInstance().getTaskList().get(downInfoParm.materialCategory == 0 ? downInfoParm.materialID : downInfoParm.materialGiphyId).state = 3;
        }
        if (downInfoParm.listener != null) {
            downInfoParm.listener.info(downInfoParm);
            downInfoParm.siteFileFecth = null;
        }
        // Types 1, 4, 5, 6, 7, 8 and 10 are reported; 11, 12 and all others are not. materialID is
        // parsed as an int, so a non-numeric ID throws here, before the archive and size files are
        // deleted.
        switch (downInfoParm.materialType) {
            case 5:
                reportThemeDownload(downInfoParm.materialType, downInfoParm.logId, Integer.parseInt(downInfoParm.materialID),
                        downInfoParm.materialName);
                break;
            case 6:
            case 4:
            case 7:
            case 8:
            case 10:
                reportThemeDownload(downInfoParm.materialType, downInfoParm.logId, Integer.parseInt(downInfoParm.materialID),
                        downInfoParm.materialName);
                break;
            case 11:
                break;
            case 12:
                break;
            case 1:
                reportThemeDownload(downInfoParm.materialType, downInfoParm.logId, Integer.parseInt(downInfoParm.materialID),
                        downInfoParm.materialName);
                break;
            default:
                break;
        }
        // Deleting the archive and its size file is the last step, after the listener has been
        // told.
        String sizeFilePath = url + ".size";
        File urlFile = new File(url);
        if (urlFile.exists()) {
            urlFile.delete();
        }
        File sizeFile = new File(sizeFilePath);
        if (sizeFile.exists()) {
            sizeFile.delete();
        }
    }

    /**
     * Every case of the switch just breaks, so a call changes no state beyond the null check.
     */
    private void checkMaterialType() {
        if (siteInfo == null) {
            return;
        }
        switch (siteInfo.materialType) {
            case 1:
                break;
            case 2:
                break;
            case 10:
                break;
            case 11:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            case 13:
                break;
            case 12:
                break;
            case 14:
                break;
            default:
                break;
        }
    }

    /**
     * Stores a finished record for a non-zero category: a fresh bean in state 3 copies the paths,
     * type, sizes, sort, picture, icon and giphy ID, and leaves price, version, paper, detail and
     * log ID blank.
     */
    private void sendCompletedCopy() {
        SiteInfoBean downInfo = new SiteInfoBean();
        downInfo.materialCategory = siteInfo.materialCategory;
        downInfo.zipUrl = siteInfo.zipUrl;
        downInfo.sFilePath = siteInfo.sFilePath;
        downInfo.materialIcon = "";
        downInfo.sFileName = siteInfo.sFileName;
        // The copy's name is taken from siteInfo.materialID and its own materialID is left empty.
        downInfo.materialName = siteInfo.materialID;
        downInfo.materialID = "";
        downInfo.musicID = siteInfo.musicID;
        downInfo.materialType = siteInfo.materialType;
        downInfo.materialVerCode = 0;
        downInfo.materialPrice = 0;
        downInfo.materialPaper = "";
        downInfo.materialDetail = "";
        downInfo.materialPubTime = "";
        downInfo.materialIsNew = 0;
        downInfo.materialPic = siteInfo.materialPic;
        downInfo.materialSort = siteInfo.materialSort;
        downInfo.itemList = "";
        downInfo.fileSize = siteInfo.fileSize;
        // The length copied is the value at call time, which updateProgress has just set from the
        // running count.
        downInfo.downloadLength = siteInfo.downloadLength;
        downInfo.state = 3;
        downInfo.downloadstateHeader = 1;
        downInfo.isFirstUrl = 1;
        downInfo.logId = "";
        downInfo.materialGiphyId = siteInfo.materialGiphyId;
        downInfo.materialIcon = siteInfo.materialIcon;
        VideoEditorApplication.getInstance().getDownloadManager().database.saveDownloadInfo(downInfo);
        // The listener gets the original bean, not the stored copy; run() assigns taskListener
        // before any transfer when none was set.
        siteInfo.listener.info(siteInfo);
    }

    /**
     * Writes the HTTP status to standard error and changes no state.
     */
    private void logErrorCode(int errorCode) {
        System.err.println("Error Code : " + errorCode);
    }

    /**
     * Sends the download report on a new thread, so the network call does not hold up the download
     * thread or finishDownload. Both callbacks only log, so a failed report has no effect on the
     * download.
     */
    private void reportThemeDownload(final int materialType, final String logId, final int materialId, final String matrialName) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // If building the JSON throws, s stays null and reportDownload is still called
                    // with that null.
                    String s = null;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("appVersion", VideoEditorApplication.versionName);
                        jsonObject.put("appVerCode", VideoEditorApplication.versionCode);
                        jsonObject.put("lang", VideoEditorApplication.language);
                        jsonObject.put("logId", logId);
                        jsonObject.put("requestId", VSCommunityUtils.getRequestID());
                        jsonObject.put("materialId", materialId);
                        jsonObject.put("pkgName", VideoEditorApplication.packageName);
                        // The OS type is sent as the fixed value 1.
                        jsonObject.put("osType", 1);
                        s = jsonObject.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ReportApi.reportDownload(materialType, matrialName, s, new ReportCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            Logger.info("SiteFileFetch", "reqReportThemeDownSuccess=" + data);
                        }

                        @Override
                        public void onFailed(String msg) {
                            Logger.info("SiteFileFetch", "reqReportThemeDownSuccess=" + msg);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Writes fileLength into sizeFile as a 4-byte int, replacing earlier content, and returns
     * whether that worked. run() sets lengthPending to the negation of the result, so a failed
     * write makes the next pass fetch the length again. run() calls this before checking for
     * failure values, so -1 or -2 can be written too.
     */
    private boolean saveFileLength() {
        try {
            fileWriter = new DataOutputStream(new FileOutputStream(sizeFile));
            fileWriter.writeInt((int) fileLength);
            fileWriter.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Errors are passed to handleError only once retryCount has reached the limit; earlier
            // failures are just printed.
            if (retryCount >= maxRetries) {
                handleError(e, downloadErrorMessage);

            }
        } catch (IOException e) {
            e.printStackTrace();
            if (retryCount >= maxRetries) {
                // I/O errors use getErrorMessage so a full disk gets its own message; a missing
                // file always gets the generic one.
                handleError(e, getErrorMessage());
            }
        }
        return false;
    }

    /**
     * Synchronized so the counter and the bean's copy change together. Called with 0 it adds
     * nothing but still notifies the listener, which run() uses to announce a download that was
     * already complete.
     */
    protected synchronized void updateProgress(int nAddProgress) {
        downloadedBytes += nAddProgress;
        siteInfo.downloadLength = (int) downloadedBytes;
        if (siteInfo.listener != null) {
            // Any listener other than the application's taskListener is replaced by it before
            // notifying; nothing happens when no listener is set.
            if (siteInfo.listener != VideoEditorApplication.getInstance().taskListener) {
                siteInfo.listener = VideoEditorApplication.getInstance().taskListener;
            }
            siteInfo.listener.debug(siteInfo);
            // Marks the material as in progress (1) in the shared state map, under the same key
            // finishDownload later sets to 3.
            VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfo.materialCategory == 0 ? siteInfo.materialID : siteInfo.materialGiphyId, 1);
        }
    }

    /**
     * Picks the message by storage place: place 0 checks external free space, place 1 internal
     * data space, and zero or less free gives a storage-full message; every other case returns the
     * generic download error.
     */
    public String getErrorMessage() {
        String errorMessage = downloadErrorMessage;
        if (siteInfo.place == 0 && ServiceUtils.getExternalAvailableSize() <= 0) {
            errorMessage = storageErrorMessage;
        } else if (siteInfo.place == 1 && ServiceUtils.getDataAvailableSize() <= 0) {
            errorMessage = "下载失败，手机存储空间已满";
        }
        return errorMessage;
    }

    /**
     * fileSizeEx may be null, since run() reports failures without an exception. The notification
     * is told first. Only when a listener exists is the state-map entry removed and the cancel
     * flag set; without a listener the fetcher is not cancelled here.
     */
    public void handleError(Exception fileSizeEx, String errorMsg) {
        if (siteInfo.notification != null) {
            siteInfo.notification.logException(fileSizeEx, errorMsg, siteInfo);
        }
        if (siteInfo.listener != null) {
            siteInfo.listener.logException(fileSizeEx, errorMsg, siteInfo);
            VideoEditorApplication.getInstance().getMaterialStateMap().remove(siteInfo.materialCategory == 0 ? siteInfo.materialID : siteInfo.materialGiphyId);
            cancelTask();
        }
    }

    /**
     * Returns the total length, -2 for an error status, or -1 when anything throws; the map
     * argument is not read. Example: a category 0 response whose "ContentLengths" header is
     * "204800" gives 204800.
     */
    public synchronized long fetchFileLength(Map<String, String> map) {
        long nFileLength = -1;
        try {
            String sUrl;
            if (siteInfo.materialCategory == 0) {
                // For category 0 the isFirst flag is appended with "&", so zipUrl is expected to
                // carry a query already, e.g. "...?id=7" becomes "...?id=7&isFirst=1".
                sUrl = siteInfo.zipUrl + "&isFirst=" + siteInfo.isFirstUrl;
                if (siteInfo.isFirstUrl == 1) {
                    // The first request of a download gets a log ID if it has none;
                    // reportThemeDownload sends that ID later.
                    if (siteInfo.logId == null || siteInfo.logId.equals("")) {
                        siteInfo.logId = VSCommunityUtils.getRequestID();
                    }
                }
            } else {
                sUrl = siteInfo.zipUrl;
            }
            java.net.URL url = new java.net.URL(sUrl);
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(20000);
            //获取连接状态码
            int code = conn.getResponseCode();
            Logger.info("SiteFileFetch", "responseCode为" + code);
            // An error status returns -2 before isFirstUrl is cleared, so the next request still
            // sends isFirst=1.
            if (code >= 400) {
                logErrorCode(code);
                return -2;
            }
            // Cleared only after a status below 400, so later requests for this bean send
            // isFirst=0 until finishDownload sets it back to 1.
            siteInfo.isFirstUrl = 0;
            if (siteInfo.materialCategory == 0) {
                // A missing or non-numeric header makes parseInt throw; the catch below leaves the
                // result at -1.
                nFileLength = Integer.parseInt(conn.getHeaderField("ContentLengths"));
            } else {
                nFileLength = siteInfo.fileSize;
            }
            conn.disconnect();
            Logger.info("SiteFileFetch", "nFileLength为" + nFileLength);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Failures are reported only when the retry limit is already reached; otherwise the
            // caller just sees -1.
            if (retryCount >= maxRetries) {
                handleError(ex, downloadErrorMessage);
            }
        }
        Logger.info("SiteFileFetch", "getFileSize" + nFileLength);
        return nFileLength;
    }

    /**
     * Only sets the flag; run() notices it after the next chunk has been written.
     */
    public void cancelTask() {
        setCancelled();
    }

    public void setCancelled() {
        cancelled = true;
    }

    /**
     * Runs the download as a loop of attempts. Each pass makes sure the total length is known,
     * opens a ranged GET from the resume offset and copies chunks into the target file. It
     * finishes when the count reaches the total, and counts a retry on a short transfer or an
     * error. Every exit, including the early returns, passes through the finally block.
     */
    @Override
    public void run() {
        InputStream inputStream;
        inputStream = null;
        try {
            // Does nothing when already cancelled or when the bean is in state 3, for example
            // after the constructor finished the file.
            if (!cancelled && siteInfo.state != 3) {
                if (siteInfo.zipUrl.contains(".cloudfront")) {
                    useCloudfront = true;
                }
                // The do-while ends after three counted failures; success and hard failures leave
                // it by break or return, and a short transfer uses continue, which jumps to this
                // condition.
                do {
                    inputStream = null;
                    try {
                        // Fresh download: fetch and store the length; if storing fails,
                        // lengthPending stays true and the next pass fetches it again.
                        if (lengthPending) {
                            Logger.info("SiteFileFetch", "siteInfoBean.fileSize" + siteInfo.fileSize);
                            fileLength = fetchFileLength(null);
                            Logger.info("SiteFileFetch", "nFileLength" + fileLength);
                            lengthPending = !saveFileLength();
                        } else {
                            // Resumed download: the length is fetched only while unknown. If the
                            // bytes already match it, updateProgress(0) pushes the state to the
                            // listener and the loop ends without unzipping.
                            if (fileLength == -1 || fileLength == 0) {
                                fileLength = fetchFileLength(null);
                            }
                            if (downloadedBytes == fileLength) {
                                updateProgress(0);
                                break;
                            }
                        }
                        // -1 covers an unknown length or an exception, 0 an empty response, -2 an
                        // HTTP error; each is reported once and the loop stops.
                        if (fileLength == -1 || fileLength == 0 || fileLength == -2) {
                            checkMaterialType();
                            handleError(null, downloadErrorMessage);
                            //下载失败
                            break;
                        } else {
                            // A bean in state 1 leaves the loop without any transfer; otherwise it
                            // is set to 0 and given the application's listener if it had none.
                            siteInfo.fileSize = (int) fileLength;
                            if (siteInfo.state == 1) {
                                break;
                            }
                            siteInfo.state = 0;
                            if (siteInfo.listener == null) {
                                siteInfo.listener = VideoEditorApplication.getInstance().taskListener;
                            }
                            // Re-request the last 10 bytes of a partial download
                            if (siteInfo.downloadLength > 10) {
                                siteInfo.downloadLength = siteInfo.downloadLength - 10;
                            }

                            // Non-zero categories write to sFileName plus ".gif", and any existing
                            // file of that name is deleted first.
                            if (siteInfo.materialCategory != 0) {
                                File gifPictureFile = new File(siteInfo.sFilePath, siteInfo.sFileName + ".gif");
                                if (gifPictureFile.exists()) {
                                    try {
                                        FileHelper.deleteFile(gifPictureFile);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            //get the file to be downloaded
                            java.net.HttpURLConnection connection;
                            // The previous attempt's writer is closed before a new one is opened
                            // at the current downloadLength offset.
                            if (fileAccess != null) {
                                fileAccess.close();
                            }
                            fileAccess = new FileAccess(siteInfo.sFilePath + File.separator + (siteInfo.materialCategory == 0 ? siteInfo.sFileName : (siteInfo.sFileName + ".gif")), siteInfo.downloadLength);
                            java.net.URL remoteFile;

                            // Both branches build the same GET request; the Downloadstate header
                            // carries the bean's downloadstateHeader value and Timestamp the
                            // current time in milliseconds.
                            if (siteInfo.materialCategory == 0) {
                                remoteFile = new URL(siteInfo.zipUrl);
                                connection = (HttpURLConnection) remoteFile.openConnection();
                                connection.setRequestMethod("GET");
                                connection.setRequestProperty("User-Agent", "NetFox");
                                connection.setRequestProperty("Timestamp", System.currentTimeMillis() + "");
                                connection.setRequestProperty("Downloadstate", siteInfo.downloadstateHeader + "");
                            } else {
                                remoteFile = new URL(siteInfo.zipUrl);
                                connection = (HttpURLConnection) remoteFile.openConnection();
                                connection.setRequestMethod("GET");
                                connection.setRequestProperty("User-Agent", "NetFox");
                                connection.setRequestProperty("Timestamp", System.currentTimeMillis() + "");
                                connection.setRequestProperty("Downloadstate", siteInfo.downloadstateHeader + "");
                            }
                            // Example: resuming a 5000-byte file of 8000 gives "bytes=4990-8000"
                            // after the 10-byte step back.
                            String sProperty = "bytes=" + siteInfo.downloadLength + "-" + siteInfo.fileSize;
                            connection.setRequestProperty("RANGE", sProperty);
                            connection.setConnectTimeout(20000);
                            connection.setReadTimeout(20000);
                            Logger.info("SiteFileFetch", "sProperty为" + sProperty);
                            // A connection failure or error status throws here and is handled by
                            // the IOException branch below.
                            inputStream = connection.getInputStream();
                            siteInfo.setFlagProcess(1);
                            long time = System.currentTimeMillis();
                            int nRead;
                            byte[] bytes = new byte[1024];
                            // Reset once the stream is open, so only failures since the last good
                            // connection count toward the limit.
                            retryCount = 0;
                            // When the offset is already past the total, nothing is read and the
                            // checks after the loop decide what happens.
                            if (siteInfo.downloadLength <= siteInfo.fileSize) {
                                while ((nRead = inputStream.read(bytes, 0, bytes.length)) != -1) {
                                    Logger.info("SiteFileFetch", "nRead" + nRead);
                                    Logger.info("SiteFileFetch", "fileSize:" + siteInfo.fileSize + "  downloadLength:" + siteInfo.downloadLength);
                                    fileAccess.write(bytes, 0, nRead);
                                    // The flag is checked after each write, so the chunk just read
                                    // is already stored. The thread then closes the stream and
                                    // ends, ignoring any throwable, and the finally block still
                                    // closes the writer.
                                    if (cancelled) {
                                        try {
                                            inputStream.close();
                                            stop();
                                        } catch (Throwable ignored) {
                                        }
                                        return;
                                    }
                                    // Both branches count the chunk; only the timestamp is
                                    // refreshed when more than 400 ms have passed.
                                    long curTime = System.currentTimeMillis();
                                    if (curTime - time > 400) {
                                        updateProgress(nRead);
                                        time = curTime;
                                    } else {
                                        updateProgress(nRead);
                                    }
                                    // Fires only on resumed downloads. Example: from 5000 of 8000,
                                    // the count reaches 5000 + 3010 = 8010, and 8000 == 8010 - 10
                                    // holds. A fresh download ends at 8000, fails this test and
                                    // finishes through the checks after the read loop.
                                    if (siteInfo.fileSize == siteInfo.downloadLength - 10L) {
                                        // Set so any later run() sees the download as done; the
                                        // same unzip-then-finish steps as in the constructor
                                        // follow.
                                        cancelled = true;
                                        String gifPicturePath = siteInfo.sFilePath + File.separator + siteInfo.sFileName;
                                        if (siteInfo.materialCategory == 0) {
                                            try {
                                                String gifFilePath = gifPicturePath + "material";
                                                try {
                                                    if (siteInfo.materialType == 5 ||
                                                            siteInfo.materialType == 6) {
                                                        FileHelper.deleteFolder(gifFilePath);
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                ZipUtil.unzip(gifPicturePath, gifFilePath, true);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            finishDownload(siteInfo, gifPicturePath);
                                        } else {
                                            sendCompletedCopy();
                                        }
                                        return;
                                    }
                                }
                            }
                            // The stream ended before the completion check above, so the
                            // connection is closed before the byte count decides between retrying
                            // and finishing.
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            connection.disconnect();
                            //假设我们获得一个错误:
                            if (siteInfo.fileSize > siteInfo.downloadLength) {
                                //尝试几次后，放弃
                                retryCount++;
                                if (retryCount >= maxRetries) {
                                    handleError(null, downloadErrorMessage);
                                    return;
                                } else {
                                    continue;
                                }
                            }
                            // Full transfer reached the total. Unlike the constructor and the
                            // in-loop path, an unzip failure here is reported and finishDownload
                            // is skipped, which leaves the archive on disk.
                            String gifPicturePath = siteInfo.sFilePath + File.separator + siteInfo.sFileName;
                            if (siteInfo.materialCategory == 0) {
                                try {
                                    String gifPictureFolderPath = gifPicturePath + "material";
                                    try {
                                        if (siteInfo.materialType == 5 || siteInfo.materialType == 6) {
                                            FileHelper.deleteFolder(gifPictureFolderPath);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    ZipUtil.unzip(gifPicturePath, gifPictureFolderPath, true);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    handleError(ex, downloadErrorMessage);
                                    return;
                                }
                            }
                            if (siteInfo.materialCategory == 0) {
                                finishDownload(siteInfo, gifPicturePath);
                            } else {
                                sendCompletedCopy();
                            }
                            break;
                        }
                    } catch (ProtocolException e) {
                        cancelled = true;
                        e.printStackTrace();
                        // If the file is already complete, unzip and finish it
                        int fiszie = ServiceUtils.readSizeFile(siteInfo.sFilePath + File.separator + siteInfo.sFileName);
                        Logger.info("SiteFileFetch", "fiszie为" + fiszie);
                        if (fiszie > 0 && (dataFile.length() >= fiszie)) {
                            String gifPicturePath = siteInfo.sFilePath + File.separator + siteInfo.sFileName;
                            if (siteInfo.materialCategory == 0) {
                                try {
                                    String gifPictureFolderPath = gifPicturePath + "material";
                                    try {
                                        if (siteInfo.materialType == 5 || siteInfo.materialType == 6) {
                                            FileHelper.deleteFolder(gifPictureFolderPath);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    ZipUtil.unzip(gifPicturePath, gifPictureFolderPath, true);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // Other categories end here with no sendCompletedCopy call.
                            if (siteInfo.materialCategory == 0) {
                                finishDownload(siteInfo, gifPicturePath);
                            }
                        } else {
                            handleError(e, downloadErrorMessage);
                        }
                        return;
                    } catch (IOException e) {
                        // Without a data file there is nothing to resume, so the failure is
                        // reported at once.
                        e.printStackTrace();
                        if (dataFile == null || !dataFile.exists()) {
                            handleError(e, downloadErrorMessage);
                            return;

                        }
                        try {
                            // A 200 ms pause before the next attempt; the stream is closed and the
                            // attempt counted.
                            Thread.sleep(200);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        retryCount++;
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException closeEx) {
                                closeEx.printStackTrace();
                            }
                        }
                        if (retryCount >= maxRetries) {
                            checkMaterialType();
                            // The last failure uses getErrorMessage, so running out of storage is
                            // reported as such.
                            handleError(e, getErrorMessage());
                            return;

                        }
                    } catch (Exception exML) {
                        // Any other exception, such as a parse failure, follows the same
                        // pause-and-retry steps but always reports the generic message.
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        retryCount++;
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException closeEx) {
                                closeEx.printStackTrace();
                            }
                        }
                        if (retryCount >= maxRetries) {
                            checkMaterialType();
                            handleError(exML, downloadErrorMessage);
                            return;

                        }
                    }
                } while (retryCount < maxRetries);
            }
        } finally {
            // Runs on every exit path, so the target file's writer is closed even after early
            // returns; any throwable from closing or stop() is ignored.
            try {
                if (fileAccess != null) {
                    fileAccess.close();
                }
                stop();
            } catch (Throwable ignored) {
            }
        }
    }
}
