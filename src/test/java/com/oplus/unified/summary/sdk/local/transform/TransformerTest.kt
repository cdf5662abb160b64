/*
 * Feeds Transformer.transformSummaryCallbackStream the JSON a failed local summary produces. It
 * checks that the result reaches the callback's onFinished with its code and message intact. Every
 * other callback method is empty, so only onFinished is observed.
 */
package com.oplus.unified.summary.sdk.local.transform

import com.oplus.unified.summary.sdk.callback.ISummaryCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransformerTest {

    @Test
    fun errorFinishOfTheLocalSummaryReachesOnFinished() {
        // Collects each result string passed to onFinished.
        val finished = mutableListOf<String>()
        val callback = object : ISummaryCallback {
            override fun onStart(sessionId: String, extras: Map<String, Any>?) {}
            override fun onDataAvailable(sessionId: String, data: String, extras: Map<String, Any>?) {}
            override fun onStop(sessionId: String, extras: Map<String, Any>?) {}
            override fun onFinished(sessionId: String, result: String, extras: Map<String, Any>?) { finished.add(result) }
            override fun onUploading(sessionId: String, extras: Map<String, Any>?) {}
            override fun onCloudState(sessionId: String, state: Int, fileId: String?, extras: Map<String, Any>?) {}
            override fun onError(sessionId: String, code: Int, msg: String?, extras: Map<String, Any>?) {}
        }

        // what the local client sends when its final summary fails (LocalSummaryClient.runFailure)
        Transformer.transformSummaryCallbackStream("s1", """{"code":5,"msg":"process fail","message":"process fail"}""", callback)

        // Exactly one onFinished call is expected for this single payload; whether onError also
        // fires is not observed.
        assertEquals(1, finished.size)
        // The result is parsed back as JSON, so code 5 and the "process fail" message must survive
        // the transform unchanged.
        assertEquals(5, JSONObject(finished[0]).getInt("code"))
        assertEquals("process fail", JSONObject(finished[0]).getString("message"))
    }
}
