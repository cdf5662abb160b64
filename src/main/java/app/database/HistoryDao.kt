package app.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.coloros.accessibilityassistant.repository.local.HistoryContent

/**
 * The float panel's history rows (the table AppDatabase_Impl creates), newest first.
 */
@Dao
interface HistoryDao {

    /** Returns the row id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(historyContent: HistoryContent): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(historyContentList: List<HistoryContent>)

    @Query("DELETE FROM accessibilityHistory WHERE contentId = :id")
    fun deleteById(id: Long)

    @Query("DELETE FROM accessibilityHistory WHERE timestamp < :time")
    fun deleteBefore(time: Long)

    @Query("SELECT * FROM accessibilityHistory ORDER BY timestamp DESC")
    fun getAll(): List<HistoryContent>

    /** [size] rows after the first [offset] ones. */
    @Query("SELECT * FROM accessibilityHistory ORDER BY timestamp DESC LIMIT :size OFFSET :offset")
    fun getPage(offset: Int, size: Int): List<HistoryContent>
}
