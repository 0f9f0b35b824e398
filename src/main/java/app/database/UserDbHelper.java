/*
 * Base class for the user-database helpers: it opens an SQLite file in the app's database
 * directory, creates or alters its tables, and closes handles after use. `createAllTables` runs
 * every create statement (some inline, most fetched from `PreferenceStore`), closes the handle,
 * then records version 15 with `FileHelper` under `dbFilePath`. `upgradeTables` adds the tables
 * older versions lack and records the new version. Subclasses open a fresh handle per operation
 * via `getDatabase` or `obtainDatabase` and release it with `closeResources`.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.common.FileHelper;
import app.common.PreferenceStore;
import app.common.StoragePaths;

public class UserDbHelper {
	private Context context;

	public UserDbHelper(Context context) {
		this.context = context;
	}

	public  static final String dbFilePath=StoragePaths.getDatabaseDir() + "VideoShowUserDB.dat";// 数据库物理路径

	/**
	 * The database is handled before the cursor. The cursor is still closed when the database
	 * argument is null.
	 */
	protected synchronized  void closeResources(SQLiteDatabase database, Cursor cursor){
		if(database!=null){
			try
			{
				database.endTransaction();
			}catch (Exception e){
				// 没有进行中的事务时忽略
			}
			try
			{
				database.close();
			}catch (Exception e){
				e.printStackTrace();
				return;
			}
		}

		try
		{
			if (cursor!=null) {
				cursor.close();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

    /**
     * 表格创建:myaudio_prj
     * 
     * @param db
     */
    public void createAudioProjectTable(SQLiteDatabase db) {
        // A null handle makes `createAudioProjectTable` a no-op; `createVideoProjectTable`,
        // `createFileDownLogTable` and `createUserLikeTable` behave the same way.
        if (db == null)
            return;
        // Same column layout as `myvideo_prj`. `IF NOT EXISTS` lets this run again during upgrades
        // without error.
        String sql = "CREATE TABLE IF NOT EXISTS myaudio_prj"
                + " (video_id INTEGER primary key autoincrement, file_path VARCHAR(256), file_size VARCHAR(256), video_name VARCHAR(256), show_time BIGINT(30),"
                + "video_duration VARCHAR(256), is_show_name INTEGER, video_new_name VARCHAR(50), video_ordinal INTEGER) ";
        db.execSQL(sql);
        // Indexes `show_time`, the column the projects are likely listed by.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_myaudio_prj_showtime on myaudio_prj (show_time)");
    }

	/**
	 * 表格创建:myvideo_prj
	 * @param db
	 */
	public void createVideoProjectTable(SQLiteDatabase db) {
		if (db == null)
			return;
		String sql="CREATE TABLE IF NOT EXISTS myvideo_prj"
					+ " (video_id INTEGER primary key autoincrement, file_path VARCHAR(256), file_size VARCHAR(256), video_name VARCHAR(256), show_time BIGINT(30),"
						+ "video_duration VARCHAR(256), is_show_name INTEGER, video_new_name VARCHAR(50), video_ordinal INTEGER) ";
				db.execSQL(sql);
				db.execSQL("CREATE INDEX IF NOT EXISTS index_myvideo_prj_showtime on myvideo_prj (show_time)");
	}
	/**
	 * 表格创建:filedownlog
	 * @param db
	 */	
	public void createFileDownLogTable(SQLiteDatabase db) 
	{
		if (db == null)
			return;
		// `material_id` is the primary key, so one row is kept per material. New tables already
		// include `log_id`; `alterFileDownLogTable` covers tables created without it.
		String sql = "CREATE TABLE IF NOT EXISTS filedownlog"
			+ " (material_id INTEGER PRIMARY KEY not null, music_id INTEGER,downpath VARCHAR(256), savepath VARCHAR(256), log_id VARCHAR(50), icon VARCHAR(256),"
			+ "savename VARCHAR(256), material_name VARCHAR(256), material_type INTEGER,material_vercode INTEGER,"
			+ "material_price DOUBLE,material_paper VARCHAR(256),material_detail VARCHAR(2000),material_pub_time VARCHAR(100),"
			+ "material_is_new INTEGER,material_pic VARCHAR(256),material_sort INTEGER,item_list VARCHAR(3000),is_first_url INTEGER,"
			+ "filesize INTEGER, downlength INTEGER, downstate INTEGER,downstateheader INTEGER)";
		db.execSQL(sql);
	}
	
	/**
	 * 表格修改:filedownlog 增加 log_id 列
	 * @param db
	 */	
	public void alterFileDownLogTable(SQLiteDatabase db) 
	{
		try {
			// Fails when the column already exists; the catch swallows that, so repeated calls are
			// harmless.
			String sql = "alter table filedownlog add log_id varchar(50) default ''";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	// 表格创建:userlike
	public void createUserLikeTable(SQLiteDatabase db){

		if(db==null)
			return;

		// `video_id` is the primary key, so a like is stored at most once per video.
		String sql="CREATE TABLE IF NOT EXISTS userlike (video_id INTEGER primary key not null, youtube_video_id VARCHAR(100),user_id INTEGER,like_time BIGINT(30))";

		db.execSQL(sql);
	}

	/**
	 * get Database object
	 * 
	 * @return
	 */
	public SQLiteDatabase getDatabase() {
		// Opens a new handle on every call, exactly like `obtainDatabase` below.
		return openDatabase();
	}

	public SQLiteDatabase obtainDatabase() {
		return openDatabase();
	}

	/**
	 * Holds only the most recently opened handle and is overwritten by each `openDatabase` call.
	 */
	private SQLiteDatabase database;
	public SQLiteDatabase openDatabase() {
		try {
			// Creates the file if absent; returns null on failure, which the callers' catch blocks
			// then absorb when they use the handle.
			return  database = SQLiteDatabase.openOrCreateDatabase(StoragePaths.getDatabaseDir() + "VideoShowUserDB.db", null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void createAllTables(SQLiteDatabase db) {

		if (db == null)
			return;
			createFileDownLogTable(db);
			db.execSQL(PreferenceStore.getProperty("music_history"));
			db.execSQL(PreferenceStore.getProperty("music_category"));
			db.execSQL(PreferenceStore.getProperty("sound_category"));
			db.execSQL(PreferenceStore.getProperty("sounds_history"));
			db.execSQL(PreferenceStore.getProperty("material_music_history"));
			db.execSQL(PreferenceStore.getProperty("fx_category"));
			db.execSQL(PreferenceStore.getProperty("fx_history"));
			db.execSQL(PreferenceStore.getProperty("material_theme_history"));
		    db.execSQL(PreferenceStore.getProperty("material_text_style_history"));
			createUserLikeTable(db);
			createVideoProjectTable(db);
		    createAudioProjectTable(db);


		// The passed handle is closed here, so the caller must not use it after `createAllTables`
		// returns.
		db.close();

		// Marks a freshly created database as version 15, so `upgradeTables` later starts from 15.
		FileHelper.setDbVersion(dbFilePath, 15);
	}

	public void upgradeTables(SQLiteDatabase db, int olvdvercode, int newvercode) {
		if (db == null)
			return;
		// Same or older target version: nothing is changed and the stored version is left as is.
		if (olvdvercode >= newvercode) {
			return;
		}
		// For example, old 14 and new 15 create `myaudio_prj`; old 15 and new 16 only record
		// version 16.
		if (olvdvercode <= 14) {
			try {
				createAudioProjectTable(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// As in `createAllTables`, the caller's handle is closed before the version is recorded.
		db.close();
		FileHelper.setDbVersion(dbFilePath, newvercode);
	}

}
