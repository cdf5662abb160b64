/*
 * Summary requests enter through startSummary and setSummaryData, and each is queued on the single
 * worker. The worker records the request's callId, tells that listener onStart, calls the AI Unit
 * client, and hands the answer to SummaryDataParser. The parser reports back through this class's
 * onSummaryData and onSummaryError, which route to the listener map. Streamed partial summaries
 * arrive through the client callback and are tagged with the latest callId before parsing. The
 * client is built on first use and built again after destroy.
 */
package com.coloros.translate.engine.callsummary

import android.content.Context
import app.util2.LogUtils
import com.coloros.translate.engine.ICallSummaryEngine
import com.coloros.translate.engine.IEntityCombineListener
import com.coloros.translate.engine.ISummaryLanguageListener
import com.coloros.translate.engine.ISummaryListener
import com.coloros.translate.engine.callsummary.aiunit.SummaryCallback
import com.coloros.translate.engine.callsummary.aiunit.SummaryDataParser
import com.oplus.aiunit.speech.summary.CallSummaryClient
import errorcode.SummaryErrorCode
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * The summary engine of one summary model (call, record, third-party call or video): runs the
 * requests through AI Unit's CallSummaryClient on one worker thread and reports the stream, the
 * extend data and the errors to the listener registered under the request's callId.
 */
class CallSummaryEngine(private val context: Context, private val type: Int) : ICallSummaryEngine.Stub(), SummaryCallback {

    companion object {
        private const val TAG = "CallSummaryEngine"
    }

    /**
     * Looked up by the callId taken from the request. Registration uses the tag as the key, so a
     * listener is reached only when its tag equals that callId.
     */
    private val listeners = ConcurrentHashMap<String, ISummaryListener>()
    private val parser = SummaryDataParser(this)
    /**
     * A single thread, so requests, stops and entity combinations run in submission order and
     * never overlap.
     */
    private val worker = Executors.newSingleThreadExecutor()

    /**
     * The callId of the request the worker started last. The stream callback reads it, so streamed
     * chunks are tagged with that request. Volatile because the callback may run on another
     * thread.
     */
    @Volatile
    private var callId = ""

    @Volatile
    private var current: CallSummaryClient? = null

    /** The AI Unit client; after destroy released it, the next use connects a new one. */
    private val client: CallSummaryClient
        get() = current ?: synchronized(this) { current ?: newClient().also { current = it } }

    private fun newClient() =
        CallSummaryClient(context.applicationContext ?: context, type).also {
            // Each streamed piece is wrapped as JSON before parsing: callId "c1" with summary
            // "abc" gives {"callId":"c1","stream":"abc"}.
            it.setCallSummaryCallback(object : CallSummaryClient.CallSummaryCallback {
                override fun getSummaryStream(summary: String) {
                    parser.parseStartSummaryResponse(
                        JSONObject().put("callId", callId).put("stream", summary).toString()
                    )
                }
            })
        }

    /** Runs one request for the callId in originData and hands its answer to the parser. */
    private fun request(originData: String, action: String, call: (String) -> String?) {
        worker.execute {
            // A JSON parse failure does not throw here. The id falls back to the default and the
            // request still runs.
            val id = runCatching { JSONObject(originData).optString("callId") }.getOrDefault("")
            try {
                callId = id
                listeners[id]?.onStart()
                parser.parseSummaryDataResponse(id, call(originData), action)
            } catch (e: Throwable) {
                LogUtils.error(TAG, "$action error: ${e.message}")
                onSummaryError(id, SummaryErrorCode.SUMMARY_ERROR_OTHER.code, "$action failure: $e")
            }
        }
    }

    override fun onSummaryData(callId: String, event: String, data: String) {
        listeners[callId]?.onSummaryResult(event, data)
    }

    override fun onSummaryError(callId: String?, code: Int, message: String) {
        callId?.let { listeners[it] }?.onStatus(code, message)
    }

    /**
     * startSummary uses getSummaryFinish and setSummaryData uses getSummary. Otherwise they share
     * the request path and differ only in the action name passed to the parser.
     */
    override fun startSummary(originData: String) = request(originData, "startSummary") { client.getSummaryFinish(it) }

    override fun setSummaryData(originData: String) = request(originData, "setSummaryData") { client.getSummary(it) }

    override fun registerCallSummaryListener(tag: String?, listener: ISummaryListener?) {
        if (tag != null && listener != null) {
            listeners[tag] = listener
        }
    }

    override fun unRegisterCallSummaryListener(tag: String?) {
        tag?.let { listeners.remove(it) }
    }

    /**
     * Runs on the calling thread, not on the worker, and builds a client if none exists.
     */
    override fun callEnd() = client.callEnd(true)

    /**
     * Queued behind any pending requests. onStop is called only after the client's stopSummary
     * returns.
     */
    override fun stop(callId: String) {
        worker.execute {
            client.stopSummary(callId)
            listeners[callId]?.onStop()
        }
    }

    override fun destroyWithId(callId: String) {
        // Drops only this listener; the client and the other callIds are untouched.
        listeners.remove(callId)
    }

    override fun destroy() {
        // Listeners and the parser's event cache are cleared before the client is released.
        listeners.clear()
        parser.clearEventCache()
        current?.destroy()
        current = null
    }

    override fun getRunningType(): Int = client.runningType

    /**
     * A null answer from the client counts as unsupported.
     */
    override fun supportEntityCombine(): Boolean = client.isSupportEntityCombination() == true

    override fun getEntityCombination(jsonStr: String, listener: IEntityCombineListener) {
        // Both the client call and the parsing, including the listener callback, run on the
        // worker.
        worker.execute { parser.parseEntityCombineResponse(client.getEntityCombination(jsonStr), listener) }
    }

    /** The AI Unit client has no language query, so the languages are reported as unsupported. */
    override fun getSummaryLanguage(tag: String?, listener: ISummaryLanguageListener?) {
        listener?.onError(SummaryErrorCode.SUMMARY_NOT_SUPPORT_LANGUAGE.code, SummaryErrorCode.SUMMARY_NOT_SUPPORT_LANGUAGE.message)
    }
}
