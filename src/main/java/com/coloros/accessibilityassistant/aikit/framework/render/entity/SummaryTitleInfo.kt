package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

/**
 * <p>
 * 摘要标题信息。
 * </p>
 */
@Keep
data class SummaryTitleInfo(
    // 标题
    val title: String,
    // 类型
    val type: String,
    // 应用名称
    val appName: String?,
    // 联系人
    val contactName: String? = null,
    val time: String? = null, // 时间
    /*
         * 标题日期 年份。
    */
    val timeYear: String? = null,
    // 时长，默认为0
    val duration: Long = 0,
    // 格式化后的时长字符串
    val durationTrans: String? = null,
    // 副标题
    val subhead: String? = null,
    // 摘要语言
    var summaryLanguage: String? = null
)
