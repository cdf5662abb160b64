/*
 * Buffers call dialog entries, keyed and ordered by union id, and hands them out in growing
 * cumulative batches for summarising. addInfo and clear change the map and the sorted id set
 * together, so each id in unionIds has an entry in infos. nextSummaryData sizes the batch from the
 * batch counter in indexCounter. updateIndex advances that counter after a batch and stores the
 * extend object that currentExtend returns. The offline flag picks the batch size, so
 * setOfflineMode has to run before the first call that reads maxItemCount.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work

import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary.ExSummaryData
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.callsummary.data.CallDialogInfo
import com.google.gson.JsonObject
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class CacheSummaryQueue {

    /**
     * Entries keyed by union id; adding an entry whose id is already present replaces the older
     * one.
     */
    private val infos = TreeMap<Long, CallDialogInfo>()
    /**
     * Ascending union ids, so nextSummaryData picks the oldest entries first.
     */
    private val unionIds = TreeSet<Long>()
    /**
     * Number of batches already taken, starting at zero; the next window size and startId are
     * derived from it.
     */
    private val indexCounter = AtomicInteger(0)
    private val isPaused = AtomicBoolean(false)
    private val isOffline = AtomicBoolean(false)

    private var extend: JsonObject? = null

    // Number of items sent per summary batch, fixed on first use
    private val maxItemCount: Int by lazy {
        // Offline gives 2 items per batch and online gives 40; because the value is cached,
        // changing the offline flag afterwards has no effect.
        val count = if (isOffline.get()) {
            2
        } else {
            40
        }
        AppLog.warn("CacheSummaryQueue", "maxItemCount:$count")
        count
    }

    @Synchronized
    fun addInfo(info: CallDialogInfo) {
        infos[info.getUnionId()] = info
        unionIds.add(info.getUnionId())
    }

    @Synchronized
    fun clear() {
        infos.clear()
        unionIds.clear()
    }

    fun setPaused(isPause: Boolean) {
        isPaused.set(isPause)
        AppLog.debug("CacheSummaryQueue", "controlCallingStatus: $isPause")
    }

    fun allInfo(): List<CallDialogInfo> {
        var index = 0L
        return mutableListOf<CallDialogInfo>().apply {
            infos.values.toList().forEach { info ->
                AppLog.debug("CacheSummaryQueue", "getAllInfo languageCode : ${info.languageCode}")
                // The copies are numbered 1, 2, 3 and so on, in ascending union id order.
                val callDialogInfo = info.copy(++index, info)
                add(callDialogInfo)
            }
        }
    }

    @Synchronized
    fun nextSummaryData(): Pair<List<CallDialogInfo>, Int>? {
        val summaryDataList = mutableListOf<CallDialogInfo>()
        val currentSummaryTime = indexCounter.get() + 1
        // The window is cumulative: with 40 items per batch and a counter of 1 it covers the first
        // 80 ids, so each batch resends every earlier item.
        val count = maxItemCount * currentSummaryTime
        val temp = mutableListOf<Long>()
        unionIds.forEachIndexed { index, unionId ->
            if (index < count) {
                temp.add(unionId)
            }
        }
        AppLog.debug("CacheSummaryQueue", "less than maxOffsetIndex:$count temp:${temp.size}")
        // Only send once a full batch has been collected
        if (temp.size == count) {
            temp.forEachIndexed { index, unionId ->
                infos[unionId]?.let {
                    AppLog.debug("CacheSummaryQueue", "getCallingNextSummaryData languageCode: ${it.languageCode}")
                    // Items are renumbered from 1 within the returned list.
                    summaryDataList.add(it.copy(index + 1L, it))
                }
                if (index == count - 1) {
                    // When paused, null is returned even for a full window, and the counter is not
                    // advanced, so the next call offers the same batch again.
                    return if (isPaused.get()) {
                        AppLog.debug("CacheSummaryQueue", "isPause")
                        null
                    } else {
                        AppLog.debug("CacheSummaryQueue", "isSend")
                        // The second value is the counter read for this batch; passing it back to
                        // updateIndex lets only the first matching update advance it.
                        Pair(summaryDataList, indexCounter.get())
                    }

                }
            }
        }
        return null
    }

    fun currentExtend(): JsonObject {
        return extend ?: JsonObject()
    }

    /**
     * Sums the character counts of the smoothed text; the limit only decides whether an extra log
     * line is written and never stops the loop.
     */
    fun totalTextLength(limit: Int = 100): Int {
        var length = 0
        infos.iterator().forEach { entry ->
            length += entry.value.getSmoothText().length
            if (length > limit) {
                AppLog.debug("CacheSummaryQueue", "isMoreThanTextLengthLimit: $length")
            }
        }
        AppLog.debug("CacheSummaryQueue", "isMoreThanTextLengthLimit: $length")
        return length
    }

    fun textByteLength(): Int {
        var totalLength = 0

        infos.forEach { (_, info) ->
            AppLog.debug("CacheSummaryQueue", "getRecordMinLimitTextLength languageCode:" + info.languageCode)
            // Chinese or empty language codes count two per character, while other codes count
            // UTF-8 bytes; for example, "abc" gives 3 under "en" and 6 under "zh".
            val textLength = if (!info.languageCode.startsWith("zh", true)) {
                if (info.languageCode.isNotEmpty()) {
                    info.getSmoothText().toByteArray().size
                } else {
                    info.getSmoothText().length * 2
                }
            } else {
                info.getSmoothText().length * 2
            }

            totalLength += textLength

            // The 200 threshold only triggers logging, and the full total is returned.
            if (totalLength > 200) {
                AppLog.debug("CacheSummaryQueue", "isMoreThanTextLengthLimit: $totalLength")
            }
        }
        AppLog.debug("CacheSummaryQueue", "isMoreThanTextLengthLimit: $totalLength")
        return totalLength
    }

    fun startId(): Int {
        // Id offset of the next batch; for example, a counter of 2 with 40 items per batch gives
        // 80.
        val startId = indexCounter.get() * maxItemCount
        AppLog.debug("CacheSummaryQueue", "getStartId: $startId")
        return startId
    }


    @Suppress("LongMethod")
    fun modifyVideoScene(summaryLanguage: String) {
        AppLog.error("CacheSummaryQueue", "modifyVideoScene summaryLanguage:$summaryLanguage")
        // If a failure happens part way through, entries handled before it stay changed, and the
        // error is only logged.
        runCatching {
            infos.forEach { (_, info) ->
                info.modifyVideoScene()
                info.languageCode = summaryLanguage
            }
        }.onFailure {
            AppLog.error("CacheSummaryQueue", "modifyVideoScene error:${it.message}")
        }
    }

    fun setOfflineMode(offline: Boolean) {
        isOffline.set(offline)
        AppLog.info("CacheSummaryQueue", "setModelType mIsOffline:$isOffline")
    }

    companion object

    @Synchronized
    fun updateIndex(data: ExSummaryData?, index: Int) {
        // The counter moves only if it still equals index, so a repeated update for the same batch
        // is ignored.
        val compareAndSet = indexCounter.compareAndSet(index, index + 1)
        AppLog.debug("CacheSummaryQueue", "updateIndex compareAndSet: $compareAndSet")
        // A null result still replaces the stored extend with an empty object.
        extend = data?.extend ?: JsonObject()
        AppLog.debug("CacheSummaryQueue", "updateIndex: $indexCounter")
    }

}
