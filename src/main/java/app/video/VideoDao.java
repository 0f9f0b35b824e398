/*
 * Stores and reads video and audio project records in SQLite through UserDbHelper, with one table
 * per media type. Each public method first calls selectTable to point the shared currentTable
 * field at the video or audio table, then opens a database, runs its statement, and closes the
 * database after use. Writes open the database with obtainDatabase and reads with getDatabase.
 * Each read copies a row's columns into the VideoItem fields of the same meaning.
 */
package app.video;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.common.FileHelper;
import app.common.Logger;

import java.util.ArrayList;
import java.util.List;

import app.database.UserDbHelper;

public class VideoDao {
    private UserDbHelper dbHelper = null;
    private String tag = VideoDao.class.getSimpleName();

    private String myVideoTable = "myvideo_prj";
    private String myAudioTable = "myaudio_prj";
    /**
     * This field is rewritten by selectTable at the start of each call; it points at the video
     * table until the first call.
     */
    private String currentTable = myVideoTable;

    public VideoDao(Context context) {
        dbHelper = new UserDbHelper(context);
    }

    // 选取表
    private void selectTable(int mediaType) {
        // Type 1 selects the audio table; any other value, 0 included, selects the video table.
        if (mediaType == 1) { // 音频
            currentTable = myAudioTable;
        } else {
            currentTable = myVideoTable;
        }
    }

    // 根据id删除视频
    public void deleteById(Integer id, int type) {
        selectTable(type);
        SQLiteDatabase db = dbHelper.obtainDatabase();
        // Removes every row whose video_id matches; matching no row is not an error.
        db.execSQL("delete from " + currentTable + " where video_id=?", new Object[]{id});
        db.close();
    }

    // 批量删除视频
    public void deleteByIds(List tgl, int type) {
        selectTable(type);
        SQLiteDatabase db = dbHelper.obtainDatabase();
        // Builds a quoted, comma-separated id list, e.g. items with ids 3 and 7 give ('3','7').
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        boolean firstFlag = true;
        for (VideoItem clip : (List<VideoItem>) tgl) {
            if (firstFlag) {
                builder.append("'");
                builder.append(clip.videoId);
                builder.append("'");
                firstFlag = false;
            } else {
                builder.append(",'");
                builder.append(clip.videoId);
                builder.append("'");
            }
        }
        builder.append(")");
        db.execSQL("delete from " + currentTable + " where video_id in" + builder.toString());
        db.close();
    }

    // 根据新名称查询视频
    public VideoItem queryByNewName(String path, int type) {
        selectTable(type);
        SQLiteDatabase db = dbHelper.getDatabase();
        // Among rows sharing the new name, only the one with the highest video_ordinal is
        // returned.
        Cursor cur = db.rawQuery("select * from " + currentTable
                + " where video_new_name=? order by video_ordinal desc limit 1", new String[]{path});
        VideoItem video = new VideoItem();
        // With no matching row, the cursor and database are closed and null is returned rather
        // than an empty item.
        if (cur.moveToFirst()) {
            video.videoId = cur.getInt(cur.getColumnIndex("video_id"));
            video.filePath = cur.getString(cur.getColumnIndex("file_path"));
            video.fileSize = cur.getString(cur.getColumnIndex("file_size"));
            video.videoName = cur.getString(cur.getColumnIndex("video_name"));
            if (TextUtils.isEmpty(video.videoName)) {
                try {
                    // Falls back to the file name without its extension, e.g. /a/b/clip.mp4 gives
                    // clip; a path with no dot or no path makes this throw, which is caught and
                    // leaves the name as read.
                    video.videoName = video.filePath.substring(video.filePath.lastIndexOf("/") + 1, video.filePath.lastIndexOf("."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            video.showTime = cur.getLong(cur.getColumnIndex("show_time"));
            video.videoDuration = cur.getString(cur.getColumnIndex("video_duration"));
            video.isShowName = cur.getInt(cur.getColumnIndex("is_show_name"));
            video.newName = cur.getString(cur.getColumnIndex("video_new_name"));
            video.ordinal = cur.getInt(cur.getColumnIndex("video_ordinal"));
        } else {
            cur.close();
            db.close();
            return null;
        }
        cur.close();
        db.close();
        return video;
    }
    // 获取最大id
    public int queryMaxId(int type) {
        selectTable(type);
        int maxId = 0;
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            // Any exception here, such as a missing table, makes the method return 0.
            Cursor cur = db.rawQuery("select max(video_id) from " + currentTable, null);
            cur.moveToFirst();
            maxId = cur.getInt(0);
            cur.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return maxId;
    }

    // 查询所有视频
    public List queryAll(int type) {
        selectTable(type);
        List list = new ArrayList();
        SQLiteDatabase db = dbHelper.getDatabase();
        // Rows come newest first by show_time.
        Cursor cur = db.rawQuery("select * from " + currentTable + " order by show_time desc ", null, null);
        VideoItem video = null;
        while (cur.moveToNext()) {
            video = new VideoItem();
            video.videoId = cur.getInt(cur.getColumnIndex("video_id"));
            video.filePath = cur.getString(cur.getColumnIndex("file_path"));
            video.fileSize = cur.getString(cur.getColumnIndex("file_size"));
            video.videoName = cur.getString(cur.getColumnIndex("video_name"));
            Logger.error(tag, "----------------------------111----------:" + video.filePath);
            video.showTime = cur.getLong(cur.getColumnIndex("show_time"));
            video.videoDuration = cur.getString(cur.getColumnIndex("video_duration"));
            video.isShowName = cur.getInt(cur.getColumnIndex("is_show_name"));
            video.newName = cur.getString(cur.getColumnIndex("video_new_name"));
            video.ordinal = cur.getInt(cur.getColumnIndex("video_ordinal"));
            // Rows whose videoName FileHelper.isInvalid flags are read but left out of the result.
            if (FileHelper.isInvalid(video.videoName)) {
                continue;
            }
            list.add(video);
        }
        cur.close();
        db.close();
        return list;
    }

    // 插入视频
    public void insertVideo(VideoItem video, int type) {
        selectTable(type);
        SQLiteDatabase db = dbHelper.obtainDatabase();
        // A videoId of 0 leaves video_id out of the insert; any other value is written as given,
        // which VideoManager uses after computing the next id.
        if (video.videoId == 0) {
            db.execSQL("insert into " + currentTable
                            + "(file_path, file_size, video_name, show_time, video_duration, is_show_name, "
                            + "video_new_name,video_ordinal) "
                            + "values(?,?,?,?,?,?,?,?)",
                    new Object[]{
                            video.filePath,
                            video.fileSize,
                            video.videoName,
                            video.showTime,
                            video.videoDuration,
                            video.isShowName,
                            video.newName,
                            video.ordinal});
        } else {
            db.execSQL("insert into " + currentTable
                            + "(video_id, file_path, file_size, video_name, show_time, video_duration, is_show_name, "
                            + "video_new_name,video_ordinal) "
                            + "values(?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            video.videoId,
                            video.filePath,
                            video.fileSize,
                            video.videoName,
                            video.showTime,
                            video.videoDuration,
                            video.isShowName,
                            video.newName,
                            video.ordinal});
        }
        if (db != null) {
            db.close();
        }
    }

    // 更新视频
    public void updateVideo(VideoItem video, int type) {
        selectTable(type);
        SQLiteDatabase db = dbHelper.obtainDatabase();
        // Overwrites every stored column of the row whose video_id matches; isSelect and adType
        // are not part of the statement.
        db.execSQL("update " + currentTable
                        + " set file_path=?,file_size=?,video_name=?,show_time=?,video_duration=?,is_show_name=?,"
                        + "video_new_name=?,video_ordinal=? "
                        + "where video_id=?",
                new Object[]{
                        video.filePath,
                        video.fileSize,
                        video.videoName,
                        video.showTime,
                        video.videoDuration,
                        video.isShowName,
                        video.newName,
                        video.ordinal,
                        video.videoId});
        db.close();
    }
}
