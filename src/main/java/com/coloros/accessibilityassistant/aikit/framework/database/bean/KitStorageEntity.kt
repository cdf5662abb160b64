package com.coloros.accessibilityassistant.aikit.framework.database.bean

import androidx.annotation.Keep

/**
 * Aikit内部存储数据
 *
 * @param sceneName 场景名
 * @param sessionId 会话ID
 * @param requestId 请求ID
 * @param origin 原始数据
 * @param summary 总结
 * @param entityCombine 串联实体
 * @param reference 要点
 * @param errorCode 错误码
 * @param errorMsg 错误信息
 * @param startTime 请求开始时间
 * @param updateTime 总结内容更新时间
 * @param likeStatus 点赞状态
 * @param summaryLanguage 总结语言
 */
@Keep
data class KitStorageEntity(
    val sceneName: String,
    val sessionId: String,
    val requestId: String,
    var origin: String? = null,
    var title: String? = null,
    var themeCode: Long? = null,
    var themeType: Int? = null,
    val summary: String? = null,
    val entityCombine: String? = null, // 串联实体
    val reference: String? = null, // 要点
    val errorCode: String? = null,
    val errorMsg: String? = null,
    val startTime: Long? = null,
    val updateTime: Long? = null,
    val likeStatus: String? = null,
    val summaryLanguage: String? = null,
    val extend: String? = null
)
