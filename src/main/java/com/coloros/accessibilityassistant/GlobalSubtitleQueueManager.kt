/*
 * Limits how many call sessions run record, subtitle or summary work at once: two when the
 * combined card is initialized, otherwise three. Items beyond the limit wait in arrival order.
 * Removing an item or calling handleNextItem moves the head of the waiting list into the running
 * list and starts it. Each item holds its session only weakly, and an item whose session is gone
 * when it starts is removed again. The mutating entry points are synchronized on this object, and
 * both lists are copy-on-write.
 */
package com.coloros.accessibilityassistant

import android.os.Bundle
import ipc.call.CallSession
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalBusinessCacheManager
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalDelayTaskManager
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalDelayTaskManager.DelayTaskType
import com.coloros.accessibilityassistant.utils.AppLog
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object GlobalSubtitleQueueManager {
    /**
     * Pending items in arrival order. Index 0 is always the next to be promoted.
     */
    private val waitingQueue = CopyOnWriteArrayList<GlobalClickItem>()
    /**
     * Items already started. Its size is compared against maxRunningCount on every admission.
     */
    private val runningQueue = CopyOnWriteArrayList<GlobalClickItem>()

    /**
     * Duplicate detection depends on GlobalClickItem equality; an item found in either queue is
     * rejected.
     */
    private fun containsItem(
        item: GlobalClickItem,
        list: CopyOnWriteArrayList<GlobalClickItem>,
    ): Boolean = !list.isEmpty() && list.contains(item)

    /**
     * A null session or call id drops the request. Example: with a limit of 3 and three items
     * running, a fourth distinct item goes to the waiting list and is not started.
     */
    @Synchronized
    private fun addItemTask(type: String, proxyView: CallSession?, bundle: Bundle?) {
        val callId = proxyView?.callId
        if (callId == null) {
            AppLog.warn("GlobalSubtitleQueueManager", "addItemTask type=$type, proxy or call id is null")
            return
        }

        val item = GlobalClickItem(type, callId, bundle, WeakReference(proxyView))
        if (containsItem(item, runningQueue) || containsItem(item, waitingQueue)) {
            AppLog.warn("GlobalSubtitleQueueManager", "addItemTask return by repeat call id $callId")
            return
        }

        val maxRunningCount = maxRunningCount()
        AppLog.warn(
            "GlobalSubtitleQueueManager",
            "addItemTask type=$type, maxCount=$maxRunningCount,runningSize=${runningQueue.size}"
        )
        if (runningQueue.size < maxRunningCount) {
            runningQueue.add(item)
            startItem(item)
        } else {
            waitingQueue.add(item)
        }
    }

    /**
     * Evaluated on every admission, so a change in card state affects later admissions but never
     * stops items that are already running.
     */
    private fun maxRunningCount(): Int =
        if (SubtitleCardManager.instance.isCombineCardInited()) 2 else 3

    /**
     * If the session has been collected, the item is removed through removeItemTask, which may
     * promote another waiting item. Because both methods lock the same object, this nested call
     * does not block. Otherwise the item's extras are passed to stop and the resume record task is
     * checked.
     */
    private fun startItem(item: GlobalClickItem): Boolean {
        val proxyView = item.proxyView.get() as CallSession?
        if (proxyView == null) {
            AppLog.debug(
                "GlobalSubtitleQueueManager",
                "handleMessage item.proxyView isnull type=${item.type}, callId=${item.callId}"
            )
            removeItemTask(item.type, item.callId)
            return false
        }

        AppLog.debug(
            "GlobalSubtitleQueueManager",
            "handleMessage, type=${item.type}, callId=${item.callId}"
        )
        proxyView.stop(item.extras)
        resumeRecord()
        return true
    }

    /**
     * Iteration runs over the list's snapshot, so removing during the loop is allowed. The result
     * reflects the last matching removal.
     */
    private fun removeMatchingItems(
        type: String?,
        callId: String?,
        list: CopyOnWriteArrayList<GlobalClickItem>,
    ): Boolean {
        if (list.isEmpty()) {
            return false
        }

        var removed = false
        for (item in list) {
            if (item.type == type && callId == item.callId) {
                removed = list.remove(item)
            }
        }
        return removed
    }

    /**
     * The waiting list is searched only when nothing matched in the running list. At most one
     * waiting item is promoted afterwards, even if several slots are free.
     */
    @Synchronized
    private fun removeItemTask(type: String?, callId: String?) {
        AppLog.debug(
            "GlobalSubtitleQueueManager",
            "removeItemTask, type=$type, callId=$callId,running.size:${runningQueue.size}, wait.size=${waitingQueue.size}"
        )
        if (!removeMatchingItems(type, callId, runningQueue)) {
            val removedFromWaiting = removeMatchingItems(type, callId, waitingQueue)
            AppLog.debug(
                "GlobalSubtitleQueueManager",
                "removeItemTask remove from wait result: $removedFromWaiting, wait.size=${waitingQueue.size}"
            )
        }

        if (waitingQueue.isNotEmpty() && runningQueue.size < maxRunningCount()) {
            val next = waitingQueue.removeAt(0)
            runningQueue.add(next)
            startItem(next)
        }
    }

    fun addRecord(proxyView: CallSession, bundle: Bundle?) {
        addItemTask("record", proxyView, bundle)
    }

    fun addSubtitle(proxyView: CallSession?, bundle: Bundle?) {
        addItemTask("subtitle", proxyView, bundle)
    }

    fun addSummary(proxyView: CallSession, bundle: Bundle?) {
        addItemTask("summary", proxyView, bundle)
    }

    /**
     * Only empties both lists. No session is told about it.
     */
    @Synchronized
    fun clearAll() {
        AppLog.info(
            "GlobalSubtitleQueueManager",
            "clearAll,running.SIZE=${runningQueue.size},wait.size=${waitingQueue.size}"
        )
        runningQueue.clear()
        waitingQueue.clear()
    }

    /**
     * Promotes and starts at most one waiting item per call.
     */
    @Synchronized
    fun handleNextItem() {
        val maxRunningCount = maxRunningCount()
        AppLog.warn(
            "GlobalSubtitleQueueManager",
            "checkHandleNextMessage, maxCount=$maxRunningCount,runningSize=${runningQueue.size},wait.size=${waitingQueue.size}"
        )
        if (runningQueue.size < maxRunningCount && waitingQueue.isNotEmpty()) {
            val next = waitingQueue.removeAt(0)
            runningQueue.add(next)
            startItem(next)
        }
    }

    fun removeRecord(callId: String) {
        removeItemTask("record", callId)
    }

    fun removeSubtitle(callId: String) {
        removeItemTask("subtitle", callId)
    }

    fun removeSummary(callId: String) {
        removeItemTask("summary", callId)
    }

    /**
     * When the bundle lacks a non-empty asr_uuid, the check reports false.
     */
    fun resumeRecord() {
        // The resume task runs only when no records are cached for the asr id
        GlobalDelayTaskManager.checkAndInvokeDelayTask(DelayTaskType.RESUME_RECORD, { bundle: Bundle? ->
            val asrId = bundle?.getString("asr_uuid", null)
            if (asrId.isNullOrEmpty()) {
                AppLog.warn("GlobalSubtitleQueueManager", "checkInvokeResumeRecordTask, asrID = $asrId")
                false
            } else {
                val recordsByAsrUuid =
                    GlobalBusinessCacheManager.getRecordsByAsrUuid(asrId)
                AppLog.info(
                    "GlobalSubtitleQueueManager",
                    "checkInvokeResumeRecordTask, list size = ${recordsByAsrUuid?.size}"
                )
                recordsByAsrUuid.isNullOrEmpty()
            }
        })
    }
}
