/*
 * Registers a streaming listener under a call id with the repository's call summary handler. It
 * then starts a summary request for that id and waits up to five seconds for the run to end.
 * Message events append their delta content, and the finish event holds the final summary. Either
 * a status or a finish releases the latch, so an error status ends the wait early and the checks
 * that follow fail.
 */
package com.coloros.translate.engine.callsummary

import com.coloros.accessibilityassistant.repository.AiRepository
import com.coloros.translate.engine.remote.SummaryEngineHandler
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The summary handler the summary work manager uses has an engine, and the final
 * summary of a transcript streams back to the listener registered under the call's id.
 */
@RunWith(RobolectricTestRunner::class)
class CallSummaryEngineTest {

    @Test
    fun startSummary_streamsSummaryOfTranscriptToListener() {
        val handler = AiRepository.getInstance().getCallSummaryEngine()
        val streamed = StringBuilder()
        var finish: JSONObject? = null
        val done = CountDownLatch(1)
        // The id must match the callId in the request below for results to reach this listener.
        handler.registerCallSummaryListener("call-1", object : SummaryEngineHandler.SummaryEngineListener() {
            override fun onStart() {}
            override fun onStop() {}
            override fun onStatus(code: Int, message: String?) = done.countDown()
            override fun onSummaryResult(event: String?, jsonStr: String?) {
                val json = JSONObject(jsonStr!!)
                if (event == "message") {
                    // Each streamed chunk sits under choices[0].delta.content.
                    streamed.append(json.getJSONArray("choices").getJSONObject(0).getJSONObject("delta").getString("content"))
                } else if (event == "messageFinish") {
                    finish = json
                    done.countDown()
                }
            }
        })
        val dialog = JSONArray().put(JSONObject().put("speaker", "A").put("content", "The parcel arrives on Friday at noon."))
        // The request carries the call id, the dialog as speaker and content pairs, and nerFinish
        // set to true.
        handler.startSummary(JSONObject().put("callId", "call-1").put("dialog", dialog).put("nerFinish", true).toString())

        assertTrue(done.await(5, TimeUnit.SECONDS))
        // The final summary is the single sentence as a dash item. The streamed text is the same
        // with a trailing newline.
        assertEquals("- The parcel arrives on Friday at noon.", finish?.getString("last_summary"))
        assertEquals("- The parcel arrives on Friday at noon.\n", streamed.toString())
    }
}
