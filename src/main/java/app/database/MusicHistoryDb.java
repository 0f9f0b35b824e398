/*
 * Keeps a history of music items in the `music_history` table, one row per song key. The key is
 * `songId`, or the MD5 of `path` when `songId` is 0. `saveHistory` updates or inserts by that key,
 * `queryHistory` returns a page ordered by `last_time` newest first, and `deleteByPath` removes
 * rows by file path. `toContentValues` and `fromCursor` map between `MusicInf` and the columns;
 * `fromCursor` returns null for over-long items, which `queryHistory` drops.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obsavel.videoeditor.mvvm.model.bean.MusicInf;

import app.common.Md5Util;
import app.common.PreferenceStore;
import app.common.MathUtil2;

import java.util.ArrayList;
import java.util.Locale;

public class MusicHistoryDb extends UserDbHelper {

	public MusicHistoryDb(Context context) {
		super(context);
	}

	/** 根据path删除 */
	public void deleteByPath(String path) {
		SQLiteDatabase database = obtainDatabase();
		String sql = String.format("select * from %s where path=?", "music_history");
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(path) });
		try {
			// Deletes only if a matching row was found; the delete then removes every row with
			// that path, not just the first.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				database.delete("music_history", " path" + " = ? ", new String[] { path });
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			closeResources(database, cursor);
		}
	}

	/** 存储音乐历史记录 **/
	public void saveHistory(MusicInf mMusic) {
		SQLiteDatabase database = obtainDatabase();
		String sql;
		Cursor cursor = null;
		// Items without a numeric song id are keyed by a hash of their path, so the same file
		// always maps to the same row.
		if (mMusic.songId == 0) {
			sql = String.format("select * from %s where song_id='%s'", "music_history", Md5Util.md5(mMusic.path));
		} else {
			sql = String.format("select * from %s where song_id='%s'", "music_history", mMusic.songId);
		}
		try {
			try {
				cursor = database.rawQuery(sql, null);
			} catch (SQLiteException e) {
				// If the query fails, the table is assumed missing: it is created from the stored
				// "music_history" statement and the lookup is retried once.
				database.execSQL(PreferenceStore.getProperty("music_history"));
				cursor = database.rawQuery(sql, null);
			}
			ContentValues cv = toContentValues(mMusic);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// 与查询和存储时使用相同的song_id
				database.update("music_history", cv, " song_id" + " = ? ",
						new String[] { "" + (mMusic.songId == 0 ? Md5Util.md5(mMusic.path) : mMusic.songId) });
			} else {
				// No row has this key yet, so a new history entry is added.
				database.insert("music_history", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			closeResources(database, cursor);
		}
	}

	/** 查询音乐历史记录 **/
	public ArrayList<MusicInf> queryHistory(int start, int offset) {
		ArrayList<MusicInf> musicinfos = new ArrayList<MusicInf>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDatabase();
			// In SQLite `limit a,b`, a is the number of rows skipped and b is the row count. For
			// example, start 20 and offset 10 return the 21st to 30th most recent items.
			// `Locale.US` keeps the digits ASCII.
			String sql = String.format(Locale.US, "select * from %s order by %s desc limit %d,%d", "music_history",
					"last_time", start, offset);
			cursor = db.rawQuery(sql, null);
			MusicInf music;
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				music = fromCursor(cursor);
				// `fromCursor` returns null for rows it filters out, so the list can be shorter
				// than the page size.
				if (music != null)
					musicinfos.add(music);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResources(db, cursor);
		}
		return musicinfos;
	}

	private ContentValues toContentValues(MusicInf m) {
		ContentValues cv = new ContentValues();
		cv.put("name", m.name);
		cv.put("artist", m.artist);
		cv.put("time", m.time);
		cv.put("duration", m.duration);
		cv.put("album_artist", m.albumArtist);
		cv.put("express", m.express);
		cv.put("music_name", m.musicName);
		cv.put("music_express", m.musicExpress);
		// Must compute the key exactly as `saveHistory` does, or updates would miss the row and
		// create duplicates.
		if (m.songId == 0) {
			cv.put("song_id", Md5Util.md5(m.path));
		} else {
			cv.put("song_id", m.songId);
		}
		cv.put("album_id", m.albumId);
		cv.put("path", m.path);
		// Booleans are stored as 1/0 and read back with `!= 0`.
		cv.put("type", m.type ? 1 : 0);
		// `isplay` is always saved as 0, so items read back from history always have it false.
		cv.put("isplay", 0);
		cv.put("file_state", m.fileState);
		cv.put("last_time", m.last_time);
		return cv;
	}

	private MusicInf fromCursor(Cursor cursor) {
		// 时长超过上限的歌曲不显示
		int duration = cursor.getInt(cursor.getColumnIndex("duration"));
		// The limit is 60*60*100 = 360000; rows whose duration exceeds it are skipped entirely.
		if (duration > 60 * 60 * 100) {
			return null;
		}

		MusicInf music = new MusicInf();
		music.duration = duration;
		music.name = cursor.getString(cursor.getColumnIndex("name"));
		music.artist = cursor.getString(cursor.getColumnIndex("artist"));
		music.time = cursor.getString(cursor.getColumnIndex("time"));
		music.albumArtist = cursor.getString(cursor.getColumnIndex("album_artist"));
		music.express = cursor.getString(cursor.getColumnIndex("express"));
		music.musicName = cursor.getString(cursor.getColumnIndex("music_name"));
		music.musicExpress = cursor.getString(cursor.getColumnIndex("music_express"));
		String songId = cursor.getString(cursor.getColumnIndex("song_id"));
		// MD5 keys are not numeric and become `songId` 0 here. Saving such an item again
		// recomputes the same MD5 from `path` and hits the same row.
		if (MathUtil2.isNumeric(songId)) {
			music.songId = Long.parseLong(songId);
		} else {
			music.songId = 0;
		}
		music.albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
		music.path = cursor.getString(cursor.getColumnIndex("path"));
		music.type = cursor.getInt(cursor.getColumnIndex("type")) != 0;
		music.isplay = cursor.getInt(cursor.getColumnIndex("isplay")) != 0;
		music.fileState = cursor.getInt(cursor.getColumnIndex("file_state"));
		music.last_time = cursor.getLong(cursor.getColumnIndex("last_time"));
		return music;
	}

}
