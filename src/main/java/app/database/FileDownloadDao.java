/*
 * Stores and reads per-material download records in the filedownlog table, where material_id
 * identifies a record. Each method takes a database from the inherited dbHelper, runs its
 * statements inside a transaction where one is opened, and closes the database in its finally
 * block. saveDownloadInfo writes a full row, updateDownloadInfo later rewrites only the progress
 * and state columns of that row, and the read methods turn rows back into SiteInfoBean or Material
 * objects. Errors are caught and printed, and the readers signal failure by returning null, or 0
 * for getMaxSort.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.model.bean.Material;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;

import app.common.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * @function:文件下载信息操作类
 */
public class FileDownloadDao extends BaseDao {

    public FileDownloadDao(Context context) {
        super(context);
    }

    /**
     * 删除下载信息
     *
     * @param materialId 素材id
     */
    public synchronized void deleteByMaterialId(String materialId) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.obtainDatabase();
            db.beginTransaction();
            // Binding materialId as an argument keeps its text out of the SQL; when no row
            // matches, nothing is deleted and no error is raised. Any failure is swallowed, so
            // callers cannot tell whether the row was removed.
            db.execSQL("delete from filedownlog where material_id=?",
                    new Object[]{materialId});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            // 删除失败时忽略
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 保存下载信息
     */
    public synchronized void saveDownloadInfo(SiteInfoBean entity) {
        SQLiteDatabase db = null;
        try {

            db = dbHelper.obtainDatabase();
            db.beginTransaction();
            // Every stored column is filled from the bean, so this is the call that creates a
            // record; updateDownloadInfo only changes a record that already exists.
            ContentValues values = new ContentValues();
            values.put("downpath", entity.zipUrl);
            values.put("savepath", entity.sFilePath);
            values.put("icon", entity.materialIcon);
            values.put("savename", entity.sFileName);
            values.put("material_name", entity.materialName);
            values.put("material_id", entity.materialID);
            values.put("music_id", entity.musicID);
            values.put("material_type", entity.materialType);
            values.put("material_vercode", entity.materialVerCode);
            values.put("material_price", entity.materialPrice);
            values.put("material_paper", entity.materialPaper);
            values.put("material_detail", entity.materialDetail);
            values.put("material_pub_time", entity.materialPubTime);
            values.put("material_is_new", entity.materialIsNew);
            values.put("material_pic", entity.materialPic);
            values.put("material_sort", entity.materialSort);
            values.put("item_list", entity.itemList);
            values.put("filesize", entity.fileSize);
            values.put("downlength", entity.downloadLength);
            values.put("downstate", entity.state);
            values.put("downstateheader", entity.downloadstateHeader);
            values.put("is_first_url", entity.isFirstUrl);
            values.put("log_id", entity.logId);

            // replace inserts the row after deleting any existing row that a unique constraint
            // would clash with, so saving the same material again overwrites it when material_id
            // is unique in the table; the nullColumnHack argument matters only for empty values,
            // which cannot occur here.
            db.replace("filedownlog", "material_id", values);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            // The failure is only printed; the caller gets no sign that nothing was saved.
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }


    /**
     * 更新下载状态，下载进度
     */
    public synchronized void updateDownloadInfo(SiteInfoBean entity) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.obtainDatabase();
            db.beginTransaction();

            // Only length, size, state, first-URL flag, log id, sort and state header are
            // rewritten, with the arguments following the placeholders in that order and
            // material_id last. If no row has this material_id, the statement changes nothing and
            // inserts nothing, so saveDownloadInfo has to run first.
            db.execSQL("update filedownlog set downlength=?, filesize=?, downstate=?,is_first_url=?,log_id=?, " +
                            "material_sort=? ,downstateheader=? where material_id=?",
                    new Object[]{entity.downloadLength, entity.fileSize, entity.state, entity.isFirstUrl, entity.logId,
                            entity.materialSort, entity.downloadstateHeader, entity.materialID});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }


    /**
     * Query Download MaxSort
     */
    public int getMaxSort(int materialType) {
        // Returns one more than the largest material_sort among rows of this type in downstate 3,
        // the state getDownloadedMaterials lists; for example, stored sorts 2 and 5 give 6. If any
        // step throws before the increment, 0 is returned.
        int sort = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Reads through getDatabase rather than obtainDatabase, which the write methods use,
            // and opens no transaction.
            db = dbHelper.getDatabase();
            cursor = db.rawQuery("select max(material_sort) from filedownlog where material_type=? and downstate=?",
                    new String[]{materialType + "", "3"});
            // An aggregate max() query yields exactly one row even when nothing matches, in which
            // case its value is NULL, so moveToFirst always lands on a row.
            cursor.moveToFirst();
            sort = cursor.getInt(0);
            //增加一个状态加1
            sort = sort + 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed inside its own try so that an error there still lets the
            // database be closed below.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (db != null) {
                db.close();
            }
        }
        return sort;
    }

    /**
     * @function: 获取下载完成的素材
     */
    public synchronized List getDownloadedMaterials(int type) {
        // Rows come back as Material objects ordered by material_sort descending, highest first;
        // each cursor index below is the column's position in the projection list, so reordering
        // that list means renumbering every index.
        List materialList = new ArrayList<Material>();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getDatabase();
            db.beginTransaction();
            Cursor cursor = db.query("filedownlog",
                    new String[]{"material_sort", "material_id",
                            "music_id", "icon", "material_name", "material_type",
                            "material_vercode",
                            "material_price",
                            "material_pub_time", "material_is_new",
                            "material_paper", "material_detail",
                            "material_pic", "savepath"},
                    "material_type=? and downstate=? ", new String[]{type + "", "3"}, null,
                    null, "material_sort desc", null);
            // The loop runs getCount times and advances with moveToNext, so each matching row is
            // read once; zero rows give an empty list.
            int resultCounts = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < resultCounts; i++) {
                //遍历数据
                Material temMaterial = new Material();
                temMaterial.setMaterial_sort(cursor.getInt(0));
                // The record's material_id becomes the Material id, which the save path below also
                // uses.
                temMaterial.setId(cursor.getInt(1));
                temMaterial.setMusic_id(cursor.getInt(2));
                temMaterial.setMaterial_icon(cursor.getString(3));
                temMaterial.setMaterial_name(cursor.getString(4));
                temMaterial.setMaterial_type(cursor.getInt(5));
                temMaterial.setVer_code(cursor.getInt(6));
                temMaterial.setPrice(cursor.getFloat(7));
                temMaterial.setPub_time(cursor.getString(8));
                temMaterial.setIs_new(cursor.getInt(9));
                temMaterial.setMaterial_paper(cursor.getString(10));
                temMaterial.setMaterial_detail(cursor.getString(11));
                temMaterial.setMaterial_pic(cursor.getString(12));
                // Only types 4 and 7 read savepath at index 13; for example, savepath /data/m with
                // id 12 gives /data/m/12material/audio.mp3, while every other type gets an empty
                // path.
                if (type == 4 || type == 7) {
                    //如果是音乐类型，保存本地url
                    String path = cursor.getString(13);
                    temMaterial.setSave_path(path + File.separator
                            + temMaterial.getId() + "material" + File
                            .separator + "audio.mp3");
                } else {
                    temMaterial.setSave_path("");
                }
                materialList.add(temMaterial);
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            // On any error the same db is passed to dbHelper.alterFileDownLogTable and null is
            // returned instead of a list, so callers must handle null; the finally block still
            // closes db.
            dbHelper.alterFileDownLogTable(db);
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return materialList;
    }


    /**
     * 获取所有下载信息
     */
    public synchronized Hashtable getAllDownloadInfos() {
        // Results are keyed by materialID, so when two rows share an id the later one replaces the
        // earlier. Hashtable rejects null keys and values, so a row with a null material_id throws
        // and the whole call returns null.
        Hashtable dInfoLists = new Hashtable();

        // The application-wide downloading id list is emptied before reading and refilled from the
        // rows, so after a successful call it holds each stored material id once; after a failure
        // it may hold only some of them.
        VideoEditorApplication.getInstance().getDownloadingIdList().clear();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getDatabase();
            db.beginTransaction();
            // The projection reads every column saveDownloadInfo writes except item_list, and the
            // index numbers below depend on its order.
            Cursor cursor = db
                    .query("filedownlog",
                            new String[]{"downpath", "savepath", "icon",
                                    "savename",
                                    "material_name", "material_id",
                                    "music_id", "material_type", "material_vercode", "material_price", "material_paper",
                                    "material_detail", "material_pub_time", "material_is_new",
                                    "material_pic",
                                    "material_sort", "filesize",
                                    "downlength", "downstate", "downstateheader", "is_first_url",
                                    "log_id"}, null,
                            null, null, null, null, null);
            int resultCounts = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < resultCounts; i++) {
                //遍历数据
                SiteInfoBean temEntity = new SiteInfoBean();
                temEntity.zipUrl = cursor.getString(0);
                temEntity.sFilePath = cursor.getString(1);
                temEntity.materialIcon = cursor.getString(2);
                temEntity.sFileName = cursor.getString(3);
                temEntity.materialName = cursor.getString(4);
                temEntity.materialID = cursor.getString(5);
                temEntity.musicID = cursor.getInt(6);
                temEntity.materialType = cursor.getInt(7);
                temEntity.materialVerCode = cursor.getInt(8);
                temEntity.materialPrice = cursor.getDouble(9);
                temEntity.materialPaper = cursor.getString(10);
                temEntity.materialDetail = cursor.getString(11);
                temEntity.materialPubTime = cursor.getString(12);
                temEntity.materialIsNew = cursor.getInt(13);
                temEntity.materialPic = cursor.getString(14);
                temEntity.materialSort = cursor.getInt(15);
                temEntity.fileSize = cursor.getInt(16);
                temEntity.downloadLength = cursor.getInt(17);
                temEntity.state = cursor.getInt(18);
                temEntity.downloadstateHeader = cursor.getInt(19);
                temEntity.isFirstUrl = cursor.getInt(20);
                temEntity.logId = cursor.getString(21);
                // 状态为0或-1时改为1
                if (temEntity.state == 0 || temEntity
                        .state == -1) {
                    // The change is made only on the returned bean; the stored downstate is not
                    // rewritten.
                    temEntity.state = 1;
                }
                dInfoLists.put(temEntity.materialID, temEntity);
                // The contains check keeps the shared list free of duplicate ids.
                if (!VideoEditorApplication.getInstance().getDownloadingIdList().contains(temEntity.materialID)) {
                    VideoEditorApplication.getInstance().getDownloadingIdList().add(temEntity.materialID);
                }
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return dInfoLists;
    }


    /**
     * 获取素材下载信息
     *
     * @param id 素材id
     */
    public synchronized SiteInfoBean getDownloadInfo(int id) {
        SiteInfoBean temEntity = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getDatabase();
            db.beginTransaction();
            // The projection leaves out price, paper, detail, publish time, is-new, picture, sort
            // and item list, so those bean fields keep their defaults in the result.
            Cursor cursor = db.query("filedownlog",
                    new String[]{"downpath", "savepath", "icon",
                            "savename", "material_name", "material_id", "music_id", "material_type", "material_vercode", "filesize",
                            "downlength", "downstate", "downstateheader", "is_first_url", "log_id"},
                    "material_id = ?", new String[]{String.valueOf(id)},
                    null, null, null, null);
            // The row count is logged at error level on every lookup, including successful ones.
            Logger.error("FileDownLoadDB", "cursor.getCount()" + cursor.getCount());
            // With no match, the transaction is still marked successful and ended before null is
            // returned, and the finally block closes db.
            if (cursor.getCount() == 0) {
                cursor.close();
                db.setTransactionSuccessful();
                db.endTransaction();
                return null;
            }
            temEntity = new SiteInfoBean();
            // If several rows share the id, only the first one is read.
            cursor.moveToFirst();
            temEntity.zipUrl = cursor.getString(0);
            temEntity.sFilePath = cursor.getString(1);
            temEntity.materialIcon = cursor.getString(2);
            temEntity.sFileName = cursor.getString(3);
            temEntity.materialName = cursor.getString(4);
            temEntity.materialID = cursor.getString(5);
            temEntity.musicID = cursor.getInt(6);
            temEntity.materialType = cursor.getInt(7);
            temEntity.materialVerCode = cursor.getInt(8);
            temEntity.fileSize = cursor.getInt(9);
            temEntity.downloadLength = cursor.getInt(10);
            temEntity.state = cursor.getInt(11);
            temEntity.downloadstateHeader = cursor.getInt(12);
            temEntity.isFirstUrl = cursor.getInt(13);
            temEntity.logId = cursor.getString(14);
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return temEntity;
    }
}
