/*
 * Describes a note to export by title, local ID, update time, content blocks and extra data.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.entity

import android.text.Editable
import androidx.annotation.Keep

/**
 * Content blocks and extra data default to null, so callers can omit them.
 */
@Keep
data class ExportNoteData(
    // 文档标题
    val title: Editable?,
    // 文档本地ID
    val localId: String,
    // 文档更新时间
    val updateTime: Long,
    // 文档内容块
    val data: List<Any>? = null,
    // 额外数据
    val wvExtraData: WVExtraNoteData? = null
)
