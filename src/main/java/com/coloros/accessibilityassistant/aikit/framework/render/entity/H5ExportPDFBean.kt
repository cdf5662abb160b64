/*
 * Carries one exported file's data, name and format, with its index, status and the total file
 * count.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

@Keep
data class H5ExportPDFBean(
    // 导出文件的数据
    val data: String,
    // 导出文件的名称
    val filename: String,
    // 导出文件的格式
    val filetype: String,
    // 文件序号
    val index: Int,
    // 导出状态
    val status: Int,
    // 导出文件的总数量
    val total: Int
)
