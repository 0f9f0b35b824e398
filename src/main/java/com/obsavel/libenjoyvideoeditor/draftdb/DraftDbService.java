/*
 * Declares the Room data-access interface for draft rows, and Room generates its implementation.
 * Each method takes a Continuation and returns Object, which is how Kotlin suspend functions
 * appear to Java, so callers await the result inside a coroutine.
 */
package com.obsavel.libenjoyvideoeditor.draftdb;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import app.dbapi.BaseDao;
import app.dbapi.DraftEntity;

import java.util.List;

import kotlin.coroutines.Continuation;

@Dao
public interface DraftDbService extends BaseDao<DraftEntity> {

    /**
     * A row whose key already exists is overwritten instead of making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Override
    public Object insert(DraftEntity info, Continuation<? super DraftEntity> continuation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public Object inserts(DraftEntity[] info, Continuation<? super DraftEntity[]> continuation);

    /**
     * Unlike insert, a conflicting row is left as it is and the new one is skipped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public Object insertIfNotExists(DraftEntity info, Continuation<? super DraftEntity> continuation);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    @Override
    public Object update(DraftEntity info, Continuation<? super Integer> continuation);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public Object updates(DraftEntity[] info, Continuation<? super Integer> continuation);

    /**
     * The caller supplies the full SQL and its arguments, and Room maps each returned row to a
     * DraftEntity.
     */
    @RawQuery
    @Override
    public Object queryMulti(SupportSQLiteQuery query, Continuation<? super List<DraftEntity>> continuation);

    @RawQuery
    public Object query(SupportSQLiteQuery query, Continuation<? super DraftEntity> continuation);

    @Delete
    @Override
    public Object delete(DraftEntity info, Continuation<? super Integer> continuation);

    @Delete
    public Object deletes(DraftEntity[] info, Continuation<? super Integer> continuation);


}
