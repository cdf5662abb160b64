/*
 * Names an exported file and gives its format.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

@Keep
data class ExportFileBean(
    // 导出的文件名称
    var filename: String,
    // 导出的文件格式
    var filetype: String
)
