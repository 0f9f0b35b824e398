/*
 * Room database for purchase records, kept as one lazily built instance per process through
 * double-checked locking on the application context.
 */
package com.sysalor.googlepay.data.disk.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import dao.SubscriptionDao
import entity.PurchaseRecord

@Database(entities = [PurchaseRecord::class],
          version = 1)
internal abstract class SubscriptionDatabase : RoomDatabase() {

  abstract fun subscriptionDao(): SubscriptionDao

  companion object {

    private val databaseName = "subscriptions-db"

    @Volatile
    private var instance: SubscriptionDatabase? = null

    /**
     * Returns null while no instance exists and the context is null; a later call with a context
     * can still build it.
     */
    fun getInstance(context: Context?): SubscriptionDatabase? {
      if (instance == null) {
        synchronized(this) {
          if (instance == null) {
            instance = buildDatabase(context?.applicationContext)
          }
        }
      }
      return instance
    }

    private fun buildDatabase(context: Context?): SubscriptionDatabase? {
      return context?.let {
        // A schema version change drops and recreates the tables instead of migrating them.
        Room.databaseBuilder(context, SubscriptionDatabase::class.java, databaseName)
          .fallbackToDestructiveMigration()
          .build()
      }
    }
  }
}
