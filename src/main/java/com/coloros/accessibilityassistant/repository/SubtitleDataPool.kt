/*
 * Holds the subtitle items for one physical call, and the companion map creates one pool per call
 * id on first request. Incoming items pass through CurrentTransResult, which returns finished
 * items that are appended to results. Reading the content concatenates those finished results with
 * the items still in progress and copies that content into showResult and realShowResult.
 * parseSubtitleData turns an ASR result's JSON into an item and tags it with a page number, with
 * each ASR call id numbered in order of first appearance. restoreResults appends whatever the
 * in-progress cache returns back onto the finished results.
 */
package com.coloros.accessibilityassistant.repository

import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalRecordManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.GsonUtil
import com.coloros.translate.engine.info.AsrResult
import com.google.gson.reflect.TypeToken
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalAsrDto
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class SubtitleDataPool {

    private val results = CopyOnWriteArrayList<SubtitleItem>()
    private val currentTransResult: CurrentTransResult = CurrentTransResult()
    private var showResult: CopyOnWriteArrayList<SubtitleItem> = CopyOnWriteArrayList<SubtitleItem>()
    private val realShowResult: CopyOnWriteArrayList<SubtitleItem> = CopyOnWriteArrayList<SubtitleItem>()
    private var physicalToJindex: ConcurrentHashMap<String, Int> =
        ConcurrentHashMap<String, Int>()
    private val physicalToTransMap: HashMap<String, Any> = HashMap<String, Any>()
    private val physicalToJudgeTrans: HashMap<String, Int> = HashMap<String, Int>()
    private var currentPage = 0

    fun addResult(result: SubtitleItem) {
        // CurrentTransResult returns either a finished item or null, and only non-null items are
        // appended to results.
        val res = currentTransResult.addResult(result)
        if (null != res) {
            results.add(res)
        }
    }

    /**
     * Returns the shared realShowResult list, which later calls clear and refill. Callers that must
     * keep a snapshot should copy it.
     */
    fun getRealShowResult(combineToday: Boolean = false): CopyOnWriteArrayList<SubtitleItem> {
        AppLog.debug(TAG, "getRealShowResult(),second check")
        val resultContent = getResultContent(combineToday)
        setRealShowResult(resultContent)
        return this.realShowResult
    }

    /**
     * The output is the finished results followed by the current items. showResult and realShowResult
     * are overwritten on each call, while the returned list is a separate copy.
     */
    private fun addAll(list: CopyOnWriteArrayList<SubtitleItem>, combineToday: Boolean): CopyOnWriteArrayList<SubtitleItem> {
        showResult.clear()
        showResult.addAll(list)
        // combineToday is passed through unchanged to decide which in-progress items are included.
        showResult.addAll(currentTransResult.getResults(combineToday))
        // The returned copy is a separate list, so later clears of showResult or realShowResult do
        // not change it.
        val arrayList = CopyOnWriteArrayList<SubtitleItem>()
        for (rst in showResult) {
            arrayList.add(rst)
        }
        AppLog.debug(TAG, "getResultContent()")
        setRealShowResult(arrayList)
        return arrayList
    }

    private fun setRealShowResult(list: List<SubtitleItem>) {
        realShowResult.clear()
        realShowResult.addAll(list)
    }

    fun getResultContent(combineToday: Boolean): CopyOnWriteArrayList<SubtitleItem> {
        // Calling this also rewrites showResult and realShowResult as a side effect.
        return addAll(results, combineToday)
    }

    fun updateTransResult(transResult: SubtitleItem) {
        currentTransResult.insertPicData(transResult)
    }

    fun clearResults() {
        // This call does not empty any list; it only tells CurrentTransResult to mark its last
        // sentence as ended.
        currentTransResult.markLastSentenceEnd()
    }

    companion object {
        private const val TAG = "SubtitleDataPool"

        private val instances: ConcurrentHashMap<String, SubtitleDataPool> =
            ConcurrentHashMap<String, SubtitleDataPool>()

        fun getInstances(): ConcurrentHashMap<String, SubtitleDataPool> {
            return instances
        }

        /**
         * Null or empty ids return null, and any other id gets a pool that is created on first
         * request and reused after that.
         */
        fun getInstance(physicalCallId: String?): SubtitleDataPool? {
            if (physicalCallId.isNullOrEmpty()) {
                AppLog.warn(TAG, "getInstance, callId is null")
                return null
            }
            if (!getInstances().containsKey(physicalCallId)) {
                getInstances()[physicalCallId] = SubtitleDataPool()
            }
            return getInstances()[physicalCallId]
        }
    }

    fun parseSubtitleData(asrResult: AsrResult): SubtitleItem? {
        val voiceResult = asrResult.voiceResult
        // The anonymous TypeToken subclass keeps the generic target type available for Gson at
        // runtime.
        val type = object : TypeToken<GlobalAsrDto?>() {}.type
        val ritual =
            GsonUtil.fromJson<GlobalAsrDto>(voiceResult, type) ?: return null

        AppLog.info(TAG, "parseSubtitleData language:${ritual.language}")
        val manager = GlobalRecordManager
        // A missing ASR call id is treated as the empty string, which still receives its own page
        // number.
        val asrCallId = manager.asrCallId ?: ""
        // Example: the first id "A" gets page 1, a new id "B" gets page 2, and "A" seen again
        // keeps page 1.
        if (!physicalToJindex.containsKey(asrCallId)) {
            currentPage++
            physicalToJindex[asrCallId] = currentPage
            AppLog.info(TAG, "currentPage:$currentPage")
        }
        val isSame = manager.isSameLanguage()
        val rst = ritual.transformAsrResult(isSame)
        // The page map is keyed by the ASR call id, so the result's call id is cut to that length
        val subCallId = if (ritual.callId.length > asrCallId.length) ritual.callId.substring(0, asrCallId.length) else ritual.callId
        // Example: with asrCallId "abc", a result id "abc-7" is cut to "abc" and gets that id's
        // page. Ids with no entry fall back to 0.
        val index = physicalToJindex[subCallId] ?: 0
        rst.index = index
        // An item with empty text is rejected even though its index has already been assigned.
        if (rst.text.isEmpty()) {
            AppLog.warn(TAG, "onRtasrResult voiceResult length =0 reject")
            return null
        }

        var res = true
        // In auto-language mode, a result still labelled "auto" means detection is unfinished, so
        // the item is dropped.
        if (manager.isAutoLanguage() && ritual.language == "auto") {
            res = false
            AppLog.warn(
                TAG,
                "addResultToList, language recognizing, final = " + rst.finalResult,
            )
        }
        if (!res) {
            return null
        }

        return rst
    }

    fun restoreResults() {
        // refreshCache may return null, and in that case nothing is restored.
        val restoreResults = currentTransResult.refreshCache()
        restoreResults?.let {
            results.addAll(it)
        }
    }
}
