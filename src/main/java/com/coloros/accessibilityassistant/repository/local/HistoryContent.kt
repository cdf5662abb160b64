package com.coloros.accessibilityassistant.repository.local

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "history_entity")
data class HistoryContent(
    @PrimaryKey var id: Long = 0,
    @ColumnInfo(name = "timestamp") var timestamp: Long = 0L,
    @ColumnInfo(name = "type") var type: Int,
    @ColumnInfo(name = "content") var content: String,
)
