/*
 * Lazily builds one Room database, ai_kit_database, per process and gives out its summary and
 * theme DAOs from that one shared instance.
 */
package com.coloros.accessibilityassistant.aikit.framework.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.summary.storage.SummaryDao
import app.summary.storage.ThemeConfigDao

/**
 * 全局数据库
 */
internal abstract class KitDatabase : RoomDatabase() {
    abstract fun getStorageDao(): SummaryDao

    abstract fun getThemeDao(): ThemeConfigDao

    companion object {
        @Volatile
        private var INSTANCE: KitDatabase? = null

        fun getDatabase(context: Context): KitDatabase {
            return INSTANCE ?: synchronized(this) {
                // The second null check under the lock stops two racing first callers from each
                // building a database, and Volatile makes the stored instance visible to other
                // threads.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    KitDatabase::class.java,
                    "ai_kit_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
