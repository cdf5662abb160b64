/*
 * Feeds one server message straight into a long recognition wrapper's socket listener and checks
 * the translation that its registered client receives. The wrapper is configured from Chinese to
 * English, and recognition starts before the message arrives. The message marks its word as
 * certain and as role 1. The client gets the translation prefixed with that role's tag,
 * "[ROLE1]hello".
 */
package com.coloros.translate.engine.asr

import com.coloros.translate.engine.IRtasrListener
import com.coloros.translate.engine.info.AsrParams
import com.coloros.translate.engine.info.AsrResult
import com.coloros.translate.engine.info.AsrTranslateResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseLongRtAsrWrapperTest {

    @Test
    fun sessionFromChineseToEnglishGetsTheTranslationTaggedWithItsSpeaker() {
        val wrapper = LongRtAsrWithRecorderWrapper(RuntimeEnvironment.getApplication())
        wrapper.setConfig(AsrParams(3000, "zh", "en", 2, "", ""))
        val translations = mutableListOf<String>()
        // Registered under a client id. Only translate results are recorded, and the other
        // callbacks do nothing.
        wrapper.registerRtasrListener("client", object : IRtasrListener.Stub() {
            override fun onTranslateResult(result: AsrTranslateResult?) {
                translations.add(result!!.translateResult)
            }
            override fun onStart() = Unit
            override fun onStop() = Unit
            override fun onStatus(status: Int, message: String?) = Unit
            override fun onRtasrResult(result: AsrResult) = Unit
            override fun onResultStatus(action: Int, code: Int, message: String?) = Unit
            override fun onRetryAsrResult(result: String?) = Unit
            override fun onVoiceVolume(volume: Double) = Unit
            override fun onVoiceData(data: ByteArray?) = Unit
            override fun setRunningType(runningType: Int) = Unit
        })
        wrapper.startRecognizer()

        // speaker 1's words, certain, with their English
        wrapper.listener.onWsMessage(
            """{"code":0,"data":{"asr":{"asr":"你好","detail":[{"w":"你好","rl":"1","certain":1,"mt":{"en":"hello"}}]},""" +
                """"translate":{"dst":"hello"}}}"""
        )

        assertEquals(listOf("[ROLE1]hello"), translations)
        wrapper.destroy()
    }
}
