/*
 * Tracks an is_new flag per material id in the material_music_history table, using the database
 * helpers it inherits from UserDbHelper. updateHistory records that a material was seen: it reads
 * the old flag, writes the row with is_new 0, and creates the table from SQL text held in
 * PreferenceStore if the first query fails. getHistory only reads the row back. Both methods parse
 * rows through readMaterial and release the database and cursor through closeResources.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obsavel.videoeditor.mvvm.model.bean.Material;

import app.common.PreferenceStore;

public class MaterialHistoryDao extends UserDbHelper {

    public MaterialHistoryDao(Context context) {
        super(context);
    }

    private ContentValues buildHistoryValues(Material material) {
        ContentValues values = new ContentValues();
        values.put("_id", material.getId());
        // Every write stores is_new as 0, so after updateHistory the flag reads 0 whatever it held
        // before.
        values.put("is_new", 0);
        return values;
    }

    private Material readMaterial(Cursor cursor) {
        Material material = new Material();
        // Columns are looked up by name because the queries use select *, and only the id and
        // is_new are filled in.
        material.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        material.setIs_new(cursor.getInt(cursor.getColumnIndex("is_new")));
        return material;
    }

    /**
     * @return 记录已存在时返回原is_new字段，插入新记录或出错时返回0
     * function: 插入历史记录, 同时更新is_new字段
     */
    public int updateHistory(Material material) {
        Cursor cursor = null;
        // obtainDatabase runs outside the try, so a failure there reaches the caller.
        SQLiteDatabase db = obtainDatabase();
        String sql = String.format("select * from %s where _id='%s'",
                "material_music_history", material.getId());

        Material temMaterial = null;
        int ret = 0;
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException ex) {
                // A SQLiteException on the first query is treated as a missing table: the
                // statement stored under this key is executed and the query is retried once, and a
                // second failure falls to the outer catch, which returns 0.
                db.execSQL(PreferenceStore.getProperty("material_music_history"));
                cursor = db.rawQuery(sql, null);
            }
            final ContentValues values = buildHistoryValues(material);
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                temMaterial = readMaterial(cursor);// 读取一个数据
                db.update("material_music_history", values, " _id = ? ", new String[]{material.getId() + ""});
                // For example, a stored is_new of 1 is returned as 1 while the row now holds 0, so
                // a second call returns 0.
                ret = temMaterial.getIs_new();
            } else {
                db.insert("material_music_history", null, values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return ret;
        } finally {
            closeResources(db, cursor);
        }
        return ret;
    }

    /**
     * Return Material
     */
    public Material getHistory(int materialId) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String sql = String.format("select * from %s where _id='%s'",
                "material_music_history", materialId);
        try {
            db = getDatabase();
            // Unlike updateHistory, this never creates the table; a missing table throws, and the
            // method returns null.
            cursor = db.rawQuery(sql, null);
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                Material temMaterial = readMaterial(cursor);
                return temMaterial;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeResources(db, cursor);
        }
        return null;
    }
}
