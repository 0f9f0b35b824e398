/*
 * Records one version code per music category in the `music_category` table of the shared user
 * database that `UserDbHelper` opens. `upsertCategory` looks a category up by id, updates or
 * inserts it, and returns the version code stored before the call. `getVerCode` reads the stored
 * value back. Each method opens its own database handle and hands it to `closeResources` with the
 * cursor when done.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obsavel.videoeditor.mvvm.model.bean.MaterialCategory;

import app.common.PreferenceStore;

/**
 * 音乐分类数据库
 */
public class MusicCategoryDb extends UserDbHelper {

    public MusicCategoryDb(Context context) {
        super(context);
    }

    /**
     * 将 MaterialCategory 转换为插入数据库的数据
     *
     * @param item
     * @return
     */
    private ContentValues toContentValues(MaterialCategory item) {
        // Only the id and version code are written, so any other field of the category is never
        // stored here.
        ContentValues cv = new ContentValues();
        cv.put("_id", item.getId());
        cv.put("ver_code", item.getVer_code());
        return cv;
    }

    /**
     * 转换数据库存入的数据为 MaterialCategory
     *
     * @param cursor
     * @return
     */
    private MaterialCategory fromCursor(Cursor cursor) {
        MaterialCategory info = new MaterialCategory();
        // The cursor must already sit on a row; `fromCursor` does not move it.
        info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        info.setVer_code(cursor.getInt(cursor.getColumnIndex("ver_code")));
        return info;
    }

    /**
     * 更新或插入音乐分类，返回更新前存储的ver_code（新插入时为0）
     *
     * @param item
     * @return
     */
    public int upsertCategory(MaterialCategory item) {
        SQLiteDatabase database = obtainDatabase();
        // The id is concatenated inside quotes, and SQLite's type affinity still matches it
        // against the `_id` column.
        String sql = "select * from " + "music_category" + " where _id='" + item.getId() + "'";
        Cursor cursor = null;
        int vercode = 0;
        try {
            try {
                cursor = database.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // A failed query is taken to mean the table is missing: the create statement kept
                // under the key "music_category" is run and the query retried once. A second
                // failure falls to the outer catch and the method returns 0.
                database.execSQL(PreferenceStore.getProperty("music_category"));
                cursor = database.rawQuery(sql, null);
            }
            ContentValues cv = toContentValues(item);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                MaterialCategory d = fromCursor(cursor);
                database.update("music_category", cv, " _id" + " = ? ", new String[]{item.getId() + ""});
                // The old value is read before the update and returned. For example, a stored 3
                // and an item with 5 return 3 and leave 5 in the row, so a caller can spot a newer
                // category version.
                vercode = d.getVer_code();
            } else {
                database.insert("music_category", null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(database, cursor);
        }
        // Stays 0 for a first insert and for any failure, so callers cannot tell the two apart.
        return vercode;
    }

    /**
     * 获取某个音乐分类的ver_code
     *
     * @param type
     * @return
     */
    public synchronized int getVerCode(int type) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getDatabase();
            // The int is formatted into a quoted literal, matching the way `upsertCategory`
            // queries.
            String sql = String.format("select * from %s where _id='%s'", "music_category", type);
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                MaterialCategory mustache = fromCursor(cursor);
                return mustache.getVer_code();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(db, cursor);
        }
        // Reached when no row exists or an error occurred.
        return 0;
    }


}
