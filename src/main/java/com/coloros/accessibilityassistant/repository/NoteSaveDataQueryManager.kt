/*
 * Runs save work on one lazily started background HandlerThread and keeps a registry of pending
 * SubtitleNoteSaver objects. postTask starts the thread on first use and queues the task, so tasks
 * run one at a time in posting order, delayed ones after their delay. insertData and removeData
 * maintain the registry, which saveAllData and isSaving walk.
 */
package com.coloros.accessibilityassistant.repository

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import com.coloros.accessibilityassistant.subtitle.note.SubtitleNoteSaver
import com.coloros.accessibilityassistant.utils.AppLog

object NoteSaveDataQueryManager  {

    private var saveHandler: Handler? = null
    private var saveThread: HandlerThread? = null
    private val pendingSaves = ArrayList<SubtitleNoteSaver>()

    /**
     * Synchronized so that concurrent first calls start a single thread and handler.
     */
    @Synchronized
    private fun ensureThread() {
        if (saveThread != null) {
            AppLog.debug(TAG, "checkThread exist")
        } else {
            saveThread = HandlerThread("note_save_HandlerThread", Process.THREAD_PRIORITY_BACKGROUND)
            saveThread?.start()
            saveHandler = Handler(saveThread!!.looper)
            AppLog.debug(TAG, "checkThread")
        }
    }

    fun postTask(delayMs: Long = 0, func: () -> Unit) {
        ensureThread()
        AppLog.info(TAG, "asyncIo(), time:$delayMs")
        // A delay of zero or less posts the task immediately.
        if (delayMs > 0) {
            saveHandler?.postDelayed({
                func()
            }, delayMs)
        } else {
            saveHandler?.post {
                func()
            }
        }
    }

    fun removeData(noteSaveData: SubtitleNoteSaver) {
        pendingSaves.remove(noteSaveData)
        AppLog.debug(TAG, "clear")
    }

    fun saveAllData() {
        // Any throwable while walking the list is only logged and ends the loop, skipping the
        // remaining savers.
        try {
            pendingSaves.forEach {
                it.dismissDialog()
            }
        } catch (e: Throwable) {
            AppLog.debug(TAG, "error")
        }
    }

    /**
     * 插入需要保存至笔记的数据
     */
    fun insertData(noteSaveData: SubtitleNoteSaver) {
        pendingSaves.add(noteSaveData)
        AppLog.debug(TAG, "insertData")
    }

    fun isSaving(): Boolean {
        AppLog.debug(TAG, "isSaving")
        return try {
            pendingSaves.any {
                it.isSaving
            }
        } catch (e: Throwable) {
            AppLog.debug(TAG, "isSaving, error")
            false
        }
    }

    private const val TAG = "NoteSaveDataQueryManager"
}
