/*
 * Room database implementation backing a single subscriptions table of purchase records: product
 * id, type, order id, time, token, VIP status and notification type. createOpenHelper builds the
 * open callback that creates, drops, validates and opens the schema at version 1, and hands it to
 * the configured SQLite helper factory. createInvalidationTracker tells Room which table to watch
 * for changes. The DAO is created lazily on first request and then reused, and clearAllTables
 * empties the table and compacts the file.
 */
package com.sysalor.googlepay.data.disk.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.SubscriptionDao;
import dao.SubscriptionDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SubscriptionDatabase_Impl extends SubscriptionDatabase
{
    /**
     * Volatile, so the unlocked first check in subscriptionDao sees a DAO fully published by
     * another thread.
     */
    private volatile SubscriptionDao _subscriptionDao;

    /**
     * Must not run on the main thread. Deletes every row in a transaction, then in finally forces
     * a full WAL checkpoint and runs VACUUM only when no outer transaction is still open, because
     * SQLite rejects VACUUM inside a transaction.
     */
    public void clearAllTables()
    {
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try
        {
            super.beginTransaction();
            db.execSQL("DELETE FROM `subscriptions`");
            super.setTransactionSuccessful();
        } finally
        {
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction())
            {
                db.execSQL("VACUUM");
            }
        }
    }


    /**
     * Empty shadow-table and view maps mean only the subscriptions table itself is tracked for
     * change notifications.
     */
    protected InvalidationTracker createInvalidationTracker()
    {
        HashMap _shadowTablesMap = new HashMap(0);
        HashMap _viewTables = new HashMap(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[]{"subscriptions"});
    }

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration)
    {
        // Delegate(1) sets schema version 1; the two strings at the end are the identity hash and
        // legacy hash that Room checks against room_master_table to detect schema changes.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1)
        {
            public void createAllTables(SupportSQLiteDatabase _db)
            {
                // Column types, NOT NULL flags and the primary key here must match the TableInfo
                // built in onValidateSchema, or opening fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `subscriptions` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `productId` TEXT NOT NULL, `productType` INTEGER NOT NULL, `orderId` TEXT NOT NULL, `purchaseTime` INTEGER NOT NULL, `purchaseToken` TEXT NOT NULL, `vipStatus` INTEGER NOT NULL, `notificationType` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the current schema identity hash under the fixed id 42 so later opens can
                // compare it.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5e7ee70acd0db63697197017b18cb4d3')");
            }

            // Runs on destructive migration: drops the table, then lets each registered callback
            // react.
            public void dropAllTables(SupportSQLiteDatabase _db)
            {
                _db.execSQL("DROP TABLE IF EXISTS `subscriptions`");
                if (SubscriptionDatabase_Impl.this.mCallbacks != null)
                {
                    int _size = SubscriptionDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++)
                    {
                        ((RoomDatabase.Callback) SubscriptionDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            // Notifies registered callbacks after the schema is first created.
            protected void onCreate(SupportSQLiteDatabase _db)
            {
                if (SubscriptionDatabase_Impl.this.mCallbacks != null)
                {
                    int _size = SubscriptionDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++)
                    {
                        ((RoomDatabase.Callback) SubscriptionDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            // Stores the open database and starts invalidation tracking before the user callbacks
            // run, so tracking is active by the time they see the database.
            public void onOpen(SupportSQLiteDatabase _db)
            {
                SubscriptionDatabase_Impl.this.mDatabase = _db;
                SubscriptionDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (SubscriptionDatabase_Impl.this.mCallbacks != null)
                {
                    int _size = SubscriptionDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++)
                    {
                        ((RoomDatabase.Callback) SubscriptionDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            // Drops any FTS sync triggers before a migration runs.
            public void onPreMigrate(SupportSQLiteDatabase _db)
            {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            public void onPostMigrate(SupportSQLiteDatabase _db)
            {
            }

            // Builds the expected table description and compares it with what TableInfo.read finds
            // in the file. Any difference in a column's type, nullability or primary-key position
            // fails the open with both descriptions in the message. primaryKey is the only column
            // with primary-key position 1.
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db)
            {
                HashMap _columnsSubscriptions = new HashMap(8);
                _columnsSubscriptions.put("primaryKey", new TableInfo.Column("primaryKey", "INTEGER", true, 1, null, 1));
                _columnsSubscriptions.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, 1));
                _columnsSubscriptions.put("productType", new TableInfo.Column("productType", "INTEGER", true, 0, null, 1));
                _columnsSubscriptions.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0, null, 1));
                _columnsSubscriptions.put("purchaseTime", new TableInfo.Column("purchaseTime", "INTEGER", true, 0, null, 1));
                _columnsSubscriptions.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", true, 0, null, 1));
                _columnsSubscriptions.put("vipStatus", new TableInfo.Column("vipStatus", "INTEGER", true, 0, null, 1));
                _columnsSubscriptions.put("notificationType", new TableInfo.Column("notificationType", "INTEGER", true, 0, null, 1));
                HashSet _foreignKeysSubscriptions = new HashSet(0);
                HashSet _indicesSubscriptions = new HashSet(0);
                TableInfo _infoSubscriptions = new TableInfo("subscriptions", _columnsSubscriptions, _foreignKeysSubscriptions, _indicesSubscriptions);
                TableInfo _existingSubscriptions = TableInfo.read(_db, "subscriptions");
                if (!_infoSubscriptions.equals(_existingSubscriptions))
                {
                    return new RoomOpenHelper.ValidationResult(false, "subscriptions(com.sysalor.googlepay.data.SubscriptionStatus).\n Expected:\n" + _infoSubscriptions + "\n" + " Found:\n" + _existingSubscriptions);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5e7ee70acd0db63697197017b18cb4d3", "0a29245f0bcbb2d37fabc1772cffd7f1");
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * The first call builds one SubscriptionDaoImpl under this instance's lock; later calls return
     * it without locking.
     */
    @Override
    public SubscriptionDao subscriptionDao()
    {
        if (this._subscriptionDao != null)
        {
            return this._subscriptionDao;
        } else
        {
            synchronized (this)
            {
                if (this._subscriptionDao == null)
                {
                    this._subscriptionDao = new SubscriptionDaoImpl(this);
                }
                return this._subscriptionDao;
            }
        }
    }

    /**
     * No auto-migrations: returns an empty list whatever specs are passed.
     */
    public List getAutoMigrations(Map autoMigrationSpecs)
    {
        return Arrays.asList();
    }

    public Set getRequiredAutoMigrationSpecs()
    {
        return new HashSet();
    }

    /**
     * Maps the DAO class to the type converters that SubscriptionDaoImpl reports it needs.
     */
    protected Map getRequiredTypeConverters()
    {
        HashMap _typeConvertersMap = new HashMap();
        _typeConvertersMap.put(SubscriptionDao.class, SubscriptionDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
