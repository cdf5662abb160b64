package com.coloros.translate.engine.service

import android.content.Intent
import android.os.Bundle
import com.coloros.translate.engine.IFileAsrListener
import com.coloros.translate.engine.IRegisterListener
import com.coloros.translate.engine.ISmoothListener
import com.coloros.translate.engine.ITranslateServiceBinder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Job 15: a client binds the translate service, asks it for engines and drives them. */
@RunWith(RobolectricTestRunner::class)
class TranslateServiceTest {

    private fun bind(): ITranslateServiceBinder {
        val intent = Intent("coloros.intent.action.INNER_TRANSLATE_SERVICE")
        val service = Robolectric.buildService(TranslateService::class.java, intent).create().get()
        return ITranslateServiceBinder.Stub.asInterface(service.onBind(intent))
    }

    @Test
    fun clientRegistersAndGetsTextSmoothed() {
        val binder = bind()
        val languages = LinkedBlockingQueue<String>()
        binder.registerClient(object : IRegisterListener.Stub() {
            override fun callback(resultCode: Int, data: String) {
                if (resultCode == 100) languages.add(data)
            }
        })
        assertTrue(languages.poll(5, TimeUnit.SECONDS)!!.split(",").contains("en"))

        val smoothed = LinkedBlockingQueue<String>()
        binder.generateEldaTorEngine("text_smooth_aiUnit").smoothText("um we we meet at noon", object : ISmoothListener.Stub() {
            override fun onSmoothResult(result: String) {
                smoothed.add(result)
            }

            override fun onStatus(status: Int, message: String) {
                smoothed.add("status $status $message")
            }
        })

        assertEquals("We meet at noon.", smoothed.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun fileAsrEngineTranscribesAnUploadedRecording() {
        val binder = bind()
        val recording = File(RuntimeEnvironment.getApplication().cacheDir, "call.pcm").apply {
            writeText("see you at the station")
        }
        val results = LinkedBlockingQueue<String>()
        val engine = binder.generateFileAsrEngine("file_asr_record")
        engine.registerFileAsrListener("rec-1", object : IFileAsrListener.Stub() {
            override fun onFileAsrResult(result: String) {
                results.add(result)
            }

            override fun onStatus(code: Int, message: String, recordId: String) = Unit
        })

        engine.uploadAudioFile(Bundle().apply {
            putString("dUId", "device-1")
            putString("recordId", "rec-1")
            putString("filePathUp", recording.path)
        })

        val sentence = JSONObject(results.poll(5, TimeUnit.SECONDS)!!)
            .getJSONArray("segments").getJSONObject(0).getJSONArray("segment").getJSONObject(0)
        assertEquals("see you at the station", sentence.getString("chatWords"))
    }
}
