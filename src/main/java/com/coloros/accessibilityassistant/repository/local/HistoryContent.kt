/*
 * Room entity for one history row, keyed by its timestamp. That column is also uniquely indexed,
 * so no two rows can share a timestamp; id is an ordinary column.
 */
package com.coloros.accessibilityassistant.repository.local

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "accessibilityHistory", indices = [Index(value = ["timestamp"], unique = true)])
data class HistoryContent(
    @ColumnInfo(name = "contentId") var id: Long = 0,
    @PrimaryKey @ColumnInfo(name = "timestamp") var timestamp: Long = 0L,
    @ColumnInfo(name = "type") var type: Int,
    @ColumnInfo(name = "content") var content: String,
)
