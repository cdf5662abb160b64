/*
 * Binds the translate service in-process and drives each engine kind from a client's side. It
 * covers text smoothing, file recognition, live recognition from the microphone, call recording,
 * prompt mixing, speech synthesis and the name calls of invokeMethod. Results arrive on other
 * threads, so each test collects callbacks in a blocking queue and polls it with a timeout. The
 * audio record shadow serves the microphone reads, the connectivity shadow sets the network state,
 * and the media player shadow reports a set duration for each piece of audio. Several tests
 * destroy their engine in a finally block so that its threads end even when an assertion fails.
 */
package com.coloros.translate.engine.service

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import com.coloros.translate.ThirdAppUserNameManager
import com.coloros.translate.UserNameNotificationListenerService
import com.coloros.translate.engine.IFileAsrListener
import com.coloros.translate.engine.IMixAudioListener
import com.coloros.translate.engine.IRegisterListener
import com.coloros.translate.engine.IRtasrListener
import com.coloros.translate.engine.ISmoothListener
import com.coloros.translate.engine.ITtsListener
import com.coloros.translate.engine.ITranslateServiceBinder
import com.coloros.translate.engine.info.AsrParams
import com.coloros.translate.engine.info.AsrResult
import com.coloros.translate.engine.info.AsrTranslateResult
import com.coloros.translate.engine.info.TtsParams
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A client binds the translate service, asks it for engines and drives them. */
@RunWith(RobolectricTestRunner::class)
class TranslateServiceTest {

    /**
     * Set by bind, so tests that read the service's shadow must call bind first.
     */
    private lateinit var service: TranslateService

    /**
     * Builds and creates the service with the inner action intent and wraps its onBind result.
     * Each call makes a new service instance.
     */
    private fun bind(): ITranslateServiceBinder {
        val intent = Intent("coloros.intent.action.INNER_TRANSLATE_SERVICE")
        service = Robolectric.buildService(TranslateService::class.java, intent).create().get()
        return ITranslateServiceBinder.Stub.asInterface(service.onBind(intent))
    }

    @Test
    fun clientRegistersAndGetsTextSmoothed() {
        val binder = bind()
        val languages = LinkedBlockingQueue<String>()
        binder.registerClient(object : IRegisterListener.Stub() {
            // Only result code 100 carries the supported languages, as a comma-separated list.
            // Other codes are ignored.
            override fun callback(resultCode: Int, data: String) {
                if (resultCode == 100) languages.add(data)
            }
        })
        assertTrue(languages.poll(5, TimeUnit.SECONDS)!!.split(",").contains("en"))

        val smoothed = LinkedBlockingQueue<String>()
        // Statuses go into the same queue with a prefix, so a failing status shows up in the
        // assertion message instead of as a timeout.
        binder.generateEldaTorEngine("text_smooth_aiUnit").smoothText("um we we meet at noon", object : ISmoothListener.Stub() {
            override fun onSmoothResult(result: String) {
                smoothed.add(result)
            }

            override fun onStatus(status: Int, message: String) {
                smoothed.add("status $status $message")
            }
        })

        // The filler word and the repeated word are gone, and the sentence is capitalized and ends
        // with a full stop.
        assertEquals("We meet at noon.", smoothed.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun fileAsrEngineTranscribesAnUploadedRecording() {
        val binder = bind()
        // The recording's bytes are this text, which comes back as the transcript.
        val recording = File(RuntimeEnvironment.getApplication().cacheDir, "call.pcm").apply {
            writeText("see you at the station")
        }
        val results = LinkedBlockingQueue<String>()
        val engine = binder.generateFileAsrEngine("file_asr_record")
        // The listener is keyed by the same record id that the upload bundle carries.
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

        // The result is JSON whose first item in data.sentences holds the text.
        val sentence = JSONObject(results.poll(5, TimeUnit.SECONDS)!!)
            .getJSONObject("data").getJSONArray("sentences").getJSONObject(0)
        assertEquals("see you at the station", sentence.getString("text"))
        // The service went to the foreground with notification id 2003 while the upload ran.
        assertEquals(2003, shadowOf(service).lastForegroundNotificationId)
    }

    @Test
    fun globalCallRtasrEngineRecognizesWhatTheMicrophoneHears() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Set before the engine starts, so the first microphone read already returns the text.
        speak("hello there")
        val results = LinkedBlockingQueue<String>()
        val engine = bind().generateRtasrEngine("long_rtasr_recorder_support_global_call")
        // Sets a limit of 30 × 60 × 1000 = 1,800,000 ms. The call id and record type travel in the
        // extras.
        val params = AsrParams(30 * 60 * 1000, "zh", "en", 3, "", "").apply {
            extras.putString("asr_param_call_id", "call-1")
            extras.putString("asr_param_record_type", "mic")
        }

        engine.setConfig(params)
        engine.registerRtasrListener("client", object : RtasrListener() {
            override fun onRtasrResult(result: AsrResult) {
                results.add(result.voiceResult)
            }
        })
        engine.startRecord()
        // A copy of the extras, so adding the languages leaves params untouched.
        engine.startAsr(Bundle(params.extras).apply {
            putString("asr_param_language_from", "zh")
            putString("asr_param_language_to", "en")
        })

        // destroy runs even if the poll times out or an assertion fails.
        try {
            val sentence = JSONObject(results.poll(5, TimeUnit.SECONDS)!!)
            // The microphone side is reported as ourSide, with the spoken text under originalText.
            assertEquals("ourSide", sentence.getString("speaker"))
            assertEquals("hello there", sentence.getJSONObject("originalText").getString("text"))
        } finally {
            engine.destroy()
        }
    }

    @Test
    fun shortRtasrEngineRecognizesTheMicrophoneOnItsOwnSide() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The short engine needs the network, so the active network gets the internet capability
        // first.
        goOnline()
        speak("turn left")
        val results = LinkedBlockingQueue<String>()
        val engine = bind().generateRtasrEngine("short_rtasr_recorder_support_record_media")

        engine.setConfig(AsrParams(3000, "zh", "en", 2, "", ""))
        engine.registerRtasrListener("client", object : RtasrListener() {
            override fun onRtasrResult(result: AsrResult) {
                results.add(result.voiceResult)
            }
        })
        // Recording alone brings results here, with no startAsr call.
        engine.startRecord()

        try {
            val sentence = JSONObject(results.poll(5, TimeUnit.SECONDS)!!)
            // This engine reports the microphone as videoSide and prefixes the text with the
            // target language in brackets.
            assertEquals("videoSide", sentence.getString("speaker"))
            assertEquals("[en] turn left", sentence.getJSONObject("text").getString("text"))
        } finally {
            engine.destroy()
        }
    }

    @Test
    fun callRecordingEngineClosesItsTempFilesWhenStopped() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        speak("hello there")
        val engine = bind().generateRtasrEngine("long_rtasr_recorder_support_record_call")
        engine.setConfig(AsrParams(30 * 60 * 1000, "zh", "zh", 3, "", "").apply {
            extras.putString("asr_param_call_id", "call-3")
        })
        // The temp file name is built from the call id with a tmp1 suffix inside the engine's temp
        // folder.
        val temp = File(engine.tmpPath, "call-3-tmp1.aac")

        engine.startRecord()
        val end = System.currentTimeMillis() + 5000
        // Waits up to five seconds, in 20 ms steps, for recording to create the file.
        while (!temp.exists() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(temp.exists())
        engine.stop()

        // the process holds no open handle on the temp file any more
        val open = File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { it.canonicalPath }.getOrNull() }
        assertFalse(open.contains(temp.canonicalPath))
        engine.destroy()
    }

    private fun goOnline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Gives the active network the internet capability, so connectivity checks see the device
        // online.
        shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        )
    }

    /** The microphone hears this text, one read every 20 ms. */
    private fun speak(text: String) {
        val speech = text.toByteArray()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Each read sleeps 20 ms, copies the whole text at the offset whatever size was asked,
            // and returns the text's length, so every read yields the same bytes. For example,
            // "hello there" gives 11 bytes per read.
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(20)
                speech.copyInto(audioData, offsetInBytes)
                return speech.size
            }
        })
    }

    @Test
    fun mixAudioEngineReportsThePromptsEnd() {
        val completed = mutableListOf<String>()
        // Mix engine of type ali plays prompt type 2 for call-1, and the listener records
        // uid/playType pairs.
        bind().generateMixAudioEngine("ali").mixPromptAudio("call-1", false, 2, object : IMixAudioListener.Stub() {
            override fun onPlayComplete(uid: String, playType: Int) {
                completed.add("$uid/$playType")
            }
        })

        // Running only the tasks due now completes nothing, so the prompt's end is posted with a
        // delay.
        ShadowLooper.idleMainLooper()
        assertTrue(completed.isEmpty())
        // Running delayed tasks too delivers the completion with the same uid and play type.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        assertEquals(listOf("call-1/2"), completed)
    }

    @Test
    fun invokeMethodBindsTheNameListenerAndAnswersTheCallersName() {
        val binder = bind()
        val app = RuntimeEnvironment.getApplication()

        binder.invokeMethod("register_notification_listener", "", null)
        // generateSequence pops started services until the shadow returns null, so every start is
        // checked, not just the first.
        val bound = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(bound.contains(UserNameNotificationListenerService::class.java.name))

        ThirdAppUserNameManager.updateUserName(QQ, "Alice")
        assertEquals("Alice", binder.invokeMethod("get_notification_name", QQ, null)!!.getString("user_name"))
        binder.invokeMethod("reset_notification_name", QQ, Bundle().apply { putBoolean("isSync", true) })
        assertEquals("", binder.invokeMethod("get_notification_name", QQ, null)!!.getString("user_name"))
    }

    @Test
    fun enginesAnswerInputTheyCannotUseWithAStatus() {
        val binder = bind()
        // One queue serves all four engines, and each poll takes the next status in order, so an
        // extra status from one engine would shift the later checks.
        val statuses = LinkedBlockingQueue<String>()
        // Empty text is answered with status 3000.
        binder.generateEldaTorEngine("text_smooth_aiUnit").smoothText("", object : ISmoothListener.Stub() {
            override fun onSmoothResult(result: String) = Unit
            override fun onStatus(status: Int, message: String) {
                statuses.add("smooth $status")
            }
        })
        assertEquals("smooth 3000", statuses.poll(5, TimeUnit.SECONDS))

        val fileAsr = binder.generateFileAsrEngine("file_asr_record")
        fileAsr.registerFileAsrListener("rec-1", object : IFileAsrListener.Stub() {
            override fun onFileAsrResult(result: String) = Unit
            override fun onStatus(code: Int, message: String, recordId: String) {
                statuses.add("file $code $recordId")
            }
        })
        // An empty bundle has no record id, and the status reports code 1009 with recorderId in
        // the record id's place.
        fileAsr.uploadAudioFile(Bundle())
        assertEquals("file 1009 recorderId", statuses.poll(5, TimeUnit.SECONDS))

        val recognition = binder.generateRtasrEngine("long_rtasr_recorder_support_global_call")
        // No call id is put in the extras, so starting recording reports 1099 with the message
        // checked below.
        recognition.setConfig(AsrParams(3000, "zh", "zh", 3, "", ""))
        recognition.registerRtasrListener("client", object : RtasrListener() {
            override fun onResultStatus(action: Int, code: Int, message: String?) {
                statuses.add("rtasr $code $message")
            }
        })
        recognition.startRecord()
        assertEquals("rtasr 1099 callId cannot be null", statuses.poll(5, TimeUnit.SECONDS))

        val app = RuntimeEnvironment.getApplication()
        // With no active network, playing text reports status 5.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        binder.generateTtsEngine("ali").playText("hello", TtsParams(language = "en"), object : ITtsListener.Stub() {
            override fun onStart() = Unit
            override fun onStop() = Unit
            override fun onStatus(status: Int, message: String) {
                statuses.add("tts $status")
            }
            override fun onTtsResult(audio: ByteArray?) = Unit
            override fun onTtsEndWord() = Unit
        })
        assertEquals("tts 5", statuses.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun ttsEnginePlaysTheSpeechServersAudioOfEachText() {
        // the device's decoder: each piece handed to the player counts as 50 ms of audio
        val pieces = CopyOnWriteArrayList<DataSource>()
        // MediaInfo(50, 0) gives each source a 50 ms duration and no preparation delay, and the
        // provider also records each source it is asked about.
        ShadowMediaPlayer.setMediaInfoProvider { pieces.add(it); ShadowMediaPlayer.MediaInfo(50, 0) }
        val events = LinkedBlockingQueue<String>()
        val listener = object : ITtsListener.Stub() {
            override fun onStart() { events.add("start") }
            override fun onStop() { events.add("stop") }
            override fun onStatus(status: Int, message: String) { events.add("status $status") }
            override fun onTtsResult(audio: ByteArray?) = Unit
            override fun onTtsEndWord() = Unit
        }
        goOnline()
        val engine = bind().generateTtsEngine("ali")

        try {
            // Each text must give a start, then a stop once the main looper clock passes the end
            // of its piece.
            for (text in listOf("good morning", "see you at noon")) {
                engine.playText(text, TtsParams(language = "en"), listener)
                assertEquals("start", events.poll(5, TimeUnit.SECONDS))
                assertEquals("stop", pollIdling(events))
            }

            // Two texts gave the player two pieces, one each.
            assertEquals(2, pieces.size)
        } finally {
            engine.destroy() // ends the engine's player thread
        }
    }

    @Test
    fun ttsEngineSendsTextWithAnAmpersandWhole() {
        val sizes = LinkedBlockingQueue<Int>()
        val listener = object : ITtsListener.Stub() {
            override fun onStart() = Unit
            override fun onStop() = Unit
            override fun onStatus(status: Int, message: String) = Unit
            override fun onTtsResult(audio: ByteArray?) { sizes.add(audio!!.size) }
            override fun onTtsEndWord() = Unit
        }
        goOnline()
        val engine = bind().generateTtsEngine("ali")

        try {
            // To the speech server '&' and ',' are both a pause, so the two texts sound as long.
            for (text in listOf("fish & chips", "fish , chips")) {
                // With autoplay off the audio comes back through onTtsResult, whose byte counts
                // are compared.
                engine.playText(text, TtsParams(language = "en").apply { isAutoPlay = false }, listener)
            }
            val first = sizes.poll(5, TimeUnit.SECONDS)
            assertTrue(first != null && first > 0)
            // Both texts must give the same byte count, the ampersand text first.
            assertEquals(first, sizes.poll(5, TimeUnit.SECONDS))
        } finally {
            engine.destroy()
        }
    }

    /** The player's end is posted, 50 ms on, to the main looper: run its clock while waiting. */
    private fun pollIdling(events: LinkedBlockingQueue<String>): String? {
        // Tries for up to ten seconds. Each round waits 20 ms for an event, then moves the main
        // looper clock on 20 ms, so a stop posted 50 ms on arrives after the third step, at 60 ms.
        // A timeout returns null, which fails the caller's assertEquals.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            events.poll(20, TimeUnit.MILLISECONDS)?.let { return it }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
        return null
    }

    /**
     * A no-op base for recognition listeners, so each test overrides only the callbacks it
     * records.
     */
    private open class RtasrListener : IRtasrListener.Stub() {
        override fun onStart() = Unit
        override fun onStop() = Unit
        override fun onStatus(status: Int, message: String?) = Unit
        override fun onRtasrResult(result: AsrResult) = Unit
        override fun onTranslateResult(result: AsrTranslateResult?) = Unit
        override fun onResultStatus(action: Int, code: Int, message: String?) = Unit
        override fun onRetryAsrResult(result: String?) = Unit
        override fun onVoiceVolume(volume: Double) = Unit
        override fun onVoiceData(data: ByteArray?) = Unit
        override fun setRunningType(runningType: Int) = Unit
    }

    private companion object {
        /**
         * Package name of a third-party app whose name is stored and read back through
         * invokeMethod.
         */
        const val QQ = "com.tencent.mobileqq"
    }
}
