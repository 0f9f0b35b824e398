/*
 * Wraps VideoDao with null checks and exception handling for project records. Callers get the
 * shared instance through getInstance, which creates it once using double-checked locking on the
 * volatile field, so the Context from the first call is the one kept. insertVideo assigns ids
 * itself as the current maximum plus one.
 */
package app.video;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.List;

import app.database.UserDbHelper;

/**
 * 视频管理
 */
public class VideoManager {
    private Context context = null;
    private VideoDao dao = null;
    private static volatile VideoManager instance = null;

    public VideoManager(Context context) {
        this.context = context;
        dao = new VideoDao(context);
    }

    public static VideoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoManager.class) {
                if (instance == null) {
                    instance = new VideoManager(context);
                }
            }
        }
        return instance;
    }

    public boolean insertVideo(VideoItem video, int type) {
        if (video == null) {
            return false;
        }
        try {
            int id = dao.queryMaxId(type);
            // E.g. if the highest stored id is 41, the new row gets 42; a failed max query returns
            // 0, giving 1.
            video.videoId = id + 1;
            dao.insertVideo(video, type);
        } catch (Exception e) {
            // 升级数据库
            try {
                // On any insert failure the tables are upgraded from version 0 to 15 and the
                // insert is retried once, keeping the id already set.
                UserDbHelper dbHelper = new UserDbHelper(VideoEditorApplication.getAppContext());
                dbHelper.upgradeTables(dbHelper.openDatabase(), 0, 15);
                dao.insertVideo(video, type);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Returns true even when the retry fails too; false only for a null item.
        return true;
    }

    public void deleteVideos(List tgl, int type) {
        // Unlike the other methods, this one has no null check and no exception handling.
        dao.deleteByIds(tgl, type);
    }

    public boolean deleteVideo(VideoItem video, int type) {
        if (video == null) {
            return false;
        }
        try {
            dao.deleteById(video.videoId, type);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public VideoItem getVideoByNewName(String path, int type) {
        return dao.queryByNewName(path, type);
    }

    public List<VideoItem> getAllVideos(int type) {
        return dao.queryAll(type);
    }

    public boolean updateVideo(VideoItem video, int type) {
        if (video == null) {
            return false;
        }
        try {
            dao.updateVideo(video, type);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
