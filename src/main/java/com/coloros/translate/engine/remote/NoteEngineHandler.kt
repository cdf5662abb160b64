/*
 * Bridges to a remote summary note API: createNote and updateSummaryData forward to it and do
 * nothing while it is unset, with createNote returning null. registerClientCallback is the only
 * call that waits. With no API, it blocks the calling thread on a latch for up to one second, and
 * setSummaryNoteApi opens that latch from a background thread when a non-null API arrives. Both
 * sides create the latch under lock, so whichever runs first makes the latch the other uses.
 * Clearing the API drops the latch, so later callers wait on a fresh one.
 */
package com.coloros.translate.engine.remote

import android.os.Bundle
import app.translate.util.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.ThreadHelper
import com.oplus.note.service.summarynote.IClientCallback
import com.oplus.note.service.summarynote.ISummaryNoteApi
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class NoteEngineHandler {
    private var summaryNoteApi: ISummaryNoteApi? = null
    private var latch: CountDownLatch? = null
    private val lock = Object()

    fun createNote(noteInfo: Bundle): String? {
        LogUtils.logDebug(TAG, "createNote mSummaryNoteApi = $summaryNoteApi")
        return summaryNoteApi?.createNote(noteInfo)
    }

    fun registerClientCallback(latchKey: String?, callback: IClientCallback?) {
        LogUtils.logDebug(TAG, "registerClientCallback" + latchKey + "callback" + callback)
        if (summaryNoteApi != null) {
            summaryNoteApi?.registerClientCallback(latchKey, callback)
            LogUtils.logDebug(TAG, "registerClientCallback 1, mSummaryNoteApi = $summaryNoteApi,callback = $callback")
        } else {
            // If the second passes with no API, the register call below is skipped on the null
            // field and the callback is not registered.
            try {
                synchronized(lock) {
                    if (latch == null) {
                        latch = CountDownLatch(1)
                    }
                }
                // Wait up to one second for the note API to be set.
                latch?.await(1, TimeUnit.SECONDS)
                LogUtils.logDebug(TAG, "registerClientCallback, mSummaryNoteApi = $summaryNoteApi,callback = $callback")
                summaryNoteApi?.registerClientCallback(latchKey, callback)
            } catch (e: Throwable) {
                LogUtils.logError(TAG, "registerClientCallback e = ${e.message}")
            }
        }
    }

    fun setSummaryNoteApi(noteApi: ISummaryNoteApi?) {
        summaryNoteApi = noteApi
        LogUtils.logDebug(TAG, "setSummaryNoteEngine$noteApi")
        ThreadHelper.runOnBackground({
            synchronized(lock) {
                // Tests the argument, not the field, so this task follows the value it was queued
                // with even if the field has changed since.
                if (noteApi != null) {
                    if (latch == null) {
                        latch = CountDownLatch(1)
                    }
                    latch?.countDown()
                } else {
                    latch = null
                }
            }
        })
    }

    fun updateSummaryData(noteId: String, summary: String, summaryType: Int) {
        LogUtils.logDebug(TAG, "updateSummaryData$noteId")
        summaryNoteApi?.updateSummaryData(noteId, summary, summaryType)
    }


    companion object {
        private const val TAG = "NoteEngineHandler"
    }

    abstract class NoteCallBackListener : IClientCallback.Stub() {

    }

}
