/*
 * Holds one summary request's identifiers, source text and result, which are filled in stages:
 * theme details first, then either the finished summary or an error. While a response is
 * streaming, partial text builds up in a private buffer that getSummaryContent can return in place
 * of the stored summary. The buffer is not a constructor property, so it plays no part in equals,
 * hashCode or toString, and copy starts the new instance with an empty buffer.
 */
package com.coloros.accessibilityassistant.aikit.summary

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.utils.ifNullOrEmpty
import com.coloros.translate.engine.callsummary.data.Entity
import com.coloros.translate.engine.callsummary.data.Ref
import com.coloros.translate.engine.callsummary.data.SSEFinishData
import com.coloros.translate.engine.callsummary.data.ThemeInfo

/**
 * @description 摘要信息
 *
 */
@Keep
data class SummaryInfo(
    /**
     * 场景名称
     */
    val sceneName: String,

    /**
     * sessionId
     */
    val sessionId: String,

    /**
     * 请求id
     */
    val requestId: String,

    /**
     * 用于摘要总结的原始数据
     */
    var origin: String,

    /**
     * 主题标题
     * 来源：设置主题信息
     */
    var title: String? = null,

    /**
     * 主题类型
     * 来源：设置主题信息
     */
    var themeCode: Long? = null,

    /**
     * 摘要类型
     */
    var themeType: Int? = null,

    /**
     * 摘要内容
     */
    var summary: String? = null,

    /**
     * 在摘要中出现的词条
     * 来源：设置摘要内容
     */
    var entity: List<Entity>? = null,

    /**
     * 拼接后的词条字符串
     */
    var entityCombine: String? = null,

    /**
     * 参考信息
     * 来源：设置摘要内容
     */
    var reference: List<List<Ref>>? = null,

    /**
     * 错误码
     */
    var errorCode: Int? = null,

    /**
     * 错误描述
     */
    var errorMsg: String? = null,

    /**
     * 交互起始时间
     */
    var startTime: Long? = null,

    /**
     * 最近一次Summary当前状态的更新时间
     */
    var updateTime: Long? = null,

    /**
     * 点赞状态
     */
    var likeStatus: String? = null,
    var summaryLanguage: String? = null
) {

    /**
     * 缓存流式响应中的摘要内容
     */
    private val cacheStreamContent by lazy { StringBuilder() }

    /**
     * 获取摘要内容
     */
    fun getSummaryContent(): String {
        // The streamed text is supplied through a lambda, so the buffer is turned into a string
        // only when ifNullOrEmpty invokes it.
        return summary.ifNullOrEmpty { cacheStreamContent.toString() }
    }

    /**
     * 流式响应中摘要数据叠加拼接
     */
    fun addSummaryStreamingData(partData: String?): Unit = partData?.let {
        // Null chunks are skipped; run {} discards the append result, so the function returns Unit
        // either way.
        cacheStreamContent.append(it)
    }.run { }

    /**
     * 清空流式响应中摘要缓存数据
     */
    fun clearCacheStreamContent() {
        // Only the streaming buffer is emptied; summary, entity and every other field keep their
        // values.
        cacheStreamContent.clear()
    }

    /**
     * 是否未发生错误
     */
    fun isNotError() = errorCode == null || errorCode == 0

    /**
     * 保存主题相关信息
     */
    fun saveThemeInfo(themeInfo: ThemeInfo?) {
        LogUtils.info(
            "SummaryInfo",
            "saveThemeInfo, title = ${themeInfo?.title?.length}, themeCode = ${themeInfo?.getThemeCode()}"
        )
        // Title and theme code are overwritten only by non-null values, whereas themeType is
        // assigned every time and becomes null when themeInfo is null.
        themeInfo?.title?.let { title = it }
        themeInfo?.getThemeCode()?.let { themeCode = it }
        themeType = themeInfo?.getSummaryType()
    }

    /**
     * 保存摘要主体信息
     */
    fun saveSummaryInfo(finishInfo: SSEFinishData?, entity: List<Entity>?) {
        LogUtils.debug(
            "SummaryInfo",
            "saveSummaryInfo, summary = ${finishInfo?.last_summary?.length}"
        )
        summary = finishInfo?.last_summary
        reference = finishInfo?.data?.extend?.refs
        // Setting errorCode to 0 makes isNotError report success, even though finish_reason is
        // stored in errorMsg.
        errorCode = 0
        errorMsg = finishInfo?.finish_reason
        this.entity = entity
    }

    /**
     * 保存错误信息
     */
    fun saveErrorInfo(errCode: Int, error: String?) {
        LogUtils.info("SummaryInfo", "saveErrorInfo, code = $errCode, error = $error")
        errorCode = errCode
        errorMsg = error
    }
}
