/*
 * Room database at schema version 2 that holds the history table and exposes its DAO.
 */
package com.coloros.accessibilityassistant.repository.local

import androidx.room.Database
import androidx.room.RoomDatabase
import app.database.HistoryDao

/**
 * Content本地数据存储
 */
@Database(entities = [HistoryContent::class], version = 2)
abstract class AppDatabase : RoomDatabase() {
    abstract fun historyDao(): HistoryDao
}
