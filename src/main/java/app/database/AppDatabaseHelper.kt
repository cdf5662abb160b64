/*
 * Gives the app one Room database and wraps each call to its history DAO. Every wrapper catches
 * any Exception, logs it and returns a fallback instead of throwing: -1L for a single insert, null
 * for a read, and nothing for a write or delete. The screen-facing getAll, getPage and
 * deleteBefore either forward to the other wrappers or follow the same pattern.
 */
package app.database

import androidx.room.Room

import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.repository.local.AppDatabase
import com.coloros.accessibilityassistant.repository.local.HistoryContent
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ConfigPrefs

object AppDatabaseHelper {
    /**
     * Built once, on first access to the object, with the application context, so every caller
     * shares the one "accessibility-db" instance.
     */
    private val database = Room.databaseBuilder(
        AccessibilityApplication.getInstance(),
        AppDatabase::class.java,
        "accessibility-db"
    ).build()

    fun insertHistory(historyContent: HistoryContent): Long {
        // Runs before the insert is tried, so it takes effect even when the insert then fails.
        ConfigPrefs.initHistoryTime()
        return try {
            database.historyDao().insert(historyContent)
        } catch (e: Exception) {
            // Any failure is swallowed here; the caller sees only -1L.
            AppLog.error("AppDatabaseHelper", e.toString())
            -1L
        }
    }

    fun insertHistoryList(historyContentList: List<HistoryContent>) {
        try {
            database.historyDao().insertAll(historyContentList)
        } catch (e: Exception) {
            AppLog.error("AppDatabaseHelper", e.toString())
        }
    }

    fun deleteHistory(id: Long) {
        try {
            database.historyDao().deleteById(id)
        } catch (e: Exception) {
            AppLog.error("AppDatabaseHelper", e.toString())
        }
    }

    fun getAllHistory(): List<HistoryContent>? {
        return try {
            database.historyDao().getAll()
        } catch (e: Exception) {
            AppLog.error("AppDatabaseHelper", e.toString())
            // Null marks a failed query, unlike an empty list, which means there are no rows.
            null
        }
    }

    fun getHistoryPage(page: Int, size: Int): List<HistoryContent>? {
        return try {
            database.historyDao().getPage(page, size)
        } catch (e: Exception) {
            AppLog.error("AppDatabaseHelper", e.toString())
            null
        }
    }

    /** The history screen's names: all rows, a page after [offset] rows, and old rows dropped. */
    fun getAll(): List<HistoryContent>? = getAllHistory()

    fun getPage(offset: Int, size: Int): List<HistoryContent>? = getHistoryPage(offset, size)

    fun deleteBefore(time: Long) {
        try {
            // The time is handed unchanged to the DAO, and a failure is only logged, so the caller
            // cannot tell whether rows were removed.
            database.historyDao().deleteBefore(time)
        } catch (e: Exception) {
            AppLog.error("AppDatabaseHelper", e.toString())
        }
    }
}
