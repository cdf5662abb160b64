/*
 * Gathers the state of one call summary: streamed summary text, raw SSE finish data, converted
 * entity combinations, the theme, ids and status flags. Text is added through appendSummary and
 * read back through summaryText. The two lists expose only their newest entries. Theme info is
 * stamped onto outgoing AI requests, and it is saved to or restored from a Bundle so that a retry
 * can reuse it.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work

import android.os.Bundle
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary.EntityCombinationData
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.callsummary.data.AIServiceEngineRequest
import com.coloros.translate.engine.callsummary.data.SSEFinishData
import com.coloros.translate.engine.callsummary.data.ThemeInfo

/**
 * 汇总
 */
class SummaryDataManager {
    /**
     * 待在便签展示的文本汇总
     */
    private val summaryBuffer = StringBuffer()

    /**
     * 原始数据，main原始combination，全部汇总
     */
    private val finishDataList = ArrayList<SSEFinishData>()

    /**
     * 转化的数据
     */
    private val combinationList = ArrayList<EntityCombinationData>()

    /**
     * 主题
     */
    @Volatile
    var themeInfo: ThemeInfo? = null
        private set

    /**
     * 摘要ID
     */
    @Volatile
    var summaryId: String? = null

    /**
     * 摘要，给AIService的请求id
     */
    @Volatile
    var requestId: String? = null
        private set

    /**
     * 喜欢的状态
     */
    @Volatile
    var likeStatus: String? = null

    @Volatile
    var summaryIndex = 0

    /**
     * 总结随着combination的暂停，是否暂停
     */
    @Volatile
    var intercepted = false

    /**
     * 摘要接口是否结束，更换主题，对话，只有使用的时候结束
     */
    @Volatile
    var finished: Boolean = false

    /**
     * Null until a combination has been added, so callers get null instead of an exception on an
     * empty list.
     */
    val lastCombinationData: EntityCombinationData?
        get() = if (combinationList.isNotEmpty()) {
            combinationList.last()
        } else null

    val lastFinishData: SSEFinishData?
        get() = if (finishDataList.isNotEmpty()) {
            finishDataList.last()
        } else {
            null
        }

    val summaryText: String
        get() = summaryBuffer.toString()

    val themeTitle: String?
        get() = themeInfo?.title

    /**
     * 添加整合数据
     */
    fun addCombinationData(combinationData: EntityCombinationData) {
        combinationList.add(combinationData)
    }

    fun addFinishData(sseFinishData: SSEFinishData) {
        finishDataList.add(sseFinishData)
    }

    /**
     * 给发送摘要的请求，添加主题的标识，
     */
    fun appendThemeInfoToRequest(request: AIServiceEngineRequest) {
        AppLog.info(TAG, "appendThemeInfoToRequest: ${themeInfo?.getThemeCode()}, ${themeInfo?.tips}")

        // The Long theme code is narrowed with toInt() into the request's progress field, so 5L
        // becomes 5; a null themeInfo or a null value leaves that request field unchanged.
        themeInfo?.getThemeCode()?.let {
            request.progress = it.toInt()
        }

        themeInfo?.getSummaryType()?.let {
            request.summaryType = it
        }
    }

    /**
     * 清除，结束通话进行
     */
    fun clear() {
        // Unlike clearSummaryMessage, this also drops both lists, requestId and themeInfo;
        // summaryId, likeStatus, summaryIndex and the flags keep their values.
        AppLog.info(TAG, "clear")
        summaryBuffer.setLength(0)
        finishDataList.clear()
        combinationList.clear()
        requestId = null
        themeInfo = null
    }

    /**
     * 清除待输出的摘要汇总数据
     */
    fun clearSummaryMessage() {
        AppLog.info(TAG, "clearSummaryMessage")
        summaryBuffer.setLength(0)
        // Only the newest finish entry loses its last_summary; earlier entries and the combination
        // list stay as they are.
        if (finishDataList.isNotEmpty()) {
            finishDataList.last().last_summary = null
        }
    }


    /**
     * 添加摘要文本
     */
    fun appendSummary(sessionId: String, message: String?) {
        if (message != null) {
            summaryBuffer.append(message)
        }
    }


    fun resumeThemeInfoFromBundle(bundle: Bundle?) {
        AppLog.info(TAG, "resumeThemeInfoFromBundle, $bundle")
        // An empty ThemeInfo is created even for a null bundle, so themeInfo is non-null
        // afterwards; any key missing from the bundle leaves that field at its default.
        if (themeInfo == null) {
            themeInfo = ThemeInfo(0L, null, null, null, null)
        }

        if (bundle != null && bundle.containsKey("themeCode")) {
            themeInfo?.setThemeCode(bundle.getLong("themeCode"))
        }

        if (bundle != null && bundle.containsKey("themeType")) {
            themeInfo?.setSummaryType(bundle.getInt("themeType"))
        }
    }

    override fun toString(): String {
        return "SummaryDataManager(summaryMessageSb=${summaryBuffer.isNotEmpty()}, themeCode=${themeInfo?.getThemeCode()}, summaryType=${themeInfo?.tips}, likeStatus=${likeStatus}, getSummaryFinishData=${lastFinishData != null})"
    }

    fun setThemeInfo(themeInfo: ThemeInfo) {
        this.themeInfo = themeInfo
    }

    fun updateThemeDataToBundle(bundle: Bundle) {
        AppLog.info(TAG, "updateThemeDataToBundle, $bundle")
        // Existing keys are never overwritten. A missing themeCode is written as 0L when no theme
        // is set, while themeType is written only when a summary type exists; the keys match those
        // read by resumeThemeInfoFromBundle.
        if (!bundle.containsKey("themeCode")) {
            bundle.putLong("themeCode", themeInfo?.getThemeCode()?:0L)
        }
        if (!bundle.containsKey("themeType")) {
            themeInfo?.getSummaryType()?.let {
                bundle.putInt("themeType", it)
            }
        }
    }

    companion object {
        private const val TAG = "SummaryDataManager"
    }
}
