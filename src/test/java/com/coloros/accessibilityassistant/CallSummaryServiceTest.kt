package com.coloros.accessibilityassistant

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.IInterface
import android.os.Looper
import com.coloros.accessibilityassistant.subtitle.callsummary.CallingSummaryCardProxyView
import com.oplus.callsummary.ICallSummaryListener
import com.oplus.callsummary.ICallSummaryServiceBinder
import com.oplus.note.service.summarynote.ISummaryNoteApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowSettings
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Job 3: the in-call UI starts the summary of an active call; the call is recorded and transcribed
 * by the AI Unit, and on stop its note is created in Notes with the sentences heard.
 */
@RunWith(RobolectricTestRunner::class)
class CallSummaryServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildService(CallSummaryService::class.java)
    private val states = CopyOnWriteArrayList<Int>()
    private val ends = CopyOnWriteArrayList<Bundle>()
    private val notesCreated = CopyOnWriteArrayList<Bundle>()

    @After
    fun tearDown() {
        controller.destroy()
        CallingSummaryCardProxyView.getInstance().closeApplication(false)
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun activeCallIsRecordedTranscribedAndSavedToANote() {
        val heard = speak(SPEECH)
        val binder = bindCallSummary()

        binder.startCallSummary(Bundle().apply {
            putString("callId", "call-1")
            putString("callName", "Alice")
            putString("callNumber", "10086")
            putInt("callState", 1)
            putString("callUuid", "uuid-1")
        })
        waitUntil { STATE_START_RECORD in states && heard.get() > 20 }
        binder.stopCallSummary()
        waitUntil { notesCreated.isNotEmpty() }

        assertEquals(listOf(STATE_START_RECORD), states)
        assertEquals("uuid-1", notesCreated.single().getString("speech_log_id"))
        assertTrue(notesCreated.single().getInt("speech_count") > 0)
    }

    @Test
    fun aRingingCallIsRecordedOnlyOnceAnswered() {
        speak(SPEECH)
        val binder = bindCallSummary()

        binder.startCallSummary(Bundle().apply { putString("callId", "call-2") })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(states.isEmpty())

        binder.updateCallState(1)
        waitUntil { states.isNotEmpty() }
        assertEquals(listOf(STATE_START_RECORD), states)
    }

    @Test
    fun withTheSwitchOffTheInCallUiIsToldTheSummaryEnded() {
        val binder = bindCallSummary(switchOn = false)

        binder.startCallSummary(Bundle().apply { putInt("callState", 1) })
        waitUntil { states.isNotEmpty() }

        assertEquals(listOf(STATE_END), states)
        assertEquals(false, ends.single().getBoolean("extra_is_call_summary_switch_open", true))
    }

    @Test
    fun withoutNotesTheSummaryEndsAtOnce() {
        val binder = bindCallSummary(notesInstalled = false)

        binder.startCallSummary(Bundle().apply { putInt("callState", 1) })
        waitUntil { states.isNotEmpty() }

        assertEquals(listOf(STATE_END), states)
        assertEquals(true, ends.single().getBoolean("extra_is_call_summary_switch_open"))
    }

    /** The user has agreed to the statements and switched call summary on; Notes is installed. */
    private fun bindCallSummary(switchOn: Boolean = true, notesInstalled: Boolean = true): ICallSummaryServiceBinder {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowSettings.setCanDrawOverlays(true)
        if (notesInstalled) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = NOTE_PACKAGE })
        }
        agreeToSummaries(app, switchOn)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.oplus.note.action.NOTE_SERVICE").setPackage(NOTE_PACKAGE),
            ComponentName(NOTE_PACKAGE, "$NOTE_PACKAGE.SummaryNoteService"), notes
        )
        val binder = ICallSummaryServiceBinder.Stub.asInterface(controller.create().get().onBind(Intent()))
        binder.registerCallSummaryListener(object : ICallSummaryListener.Stub() {
            override fun onCallSummaryState(state: Int, progress: Int, callId: String?, info: Bundle) {
                states += state
                if (state == STATE_END) ends += info
            }
        })
        return binder
    }

    /** The Notes app: creates the call's note. */
    private val notes = object : ISummaryNoteApi.Stub() {
        override fun createNote(noteInfo: Bundle): String {
            notesCreated += noteInfo
            return "note-${notesCreated.size}"
        }
        override fun registerClientCallback(key: String?, callback: IInterface?) = Unit
        override fun updateSummaryData(noteId: String?, summary: String?, summaryType: Int) = Unit
    }

    /** The call's audio: the words said once, then silence; returns the count of reads since. */
    private fun speak(words: String): AtomicInteger {
        val silentReads = AtomicInteger(-1)
        val speech = words.toByteArray()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                if (silentReads.getAndIncrement() >= 0) {
                    audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
                } else {
                    audioData.fill(' '.code.toByte(), offsetInBytes, offsetInBytes + sizeInBytes)
                    System.arraycopy(speech, 0, audioData, offsetInBytes, minOf(sizeInBytes, speech.size))
                }
                return sizeInBytes
            }
        })
        return silentReads
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue("timed out; states $states", condition())
    }

    private companion object {
        const val NOTE_PACKAGE = "com.coloros.note"
        const val STATE_START_RECORD = 0
        const val STATE_END = 4
        const val SPEECH = "Alice: Let us meet on Monday at ten to plan the product launch. " +
            "Bob: Fine, I will bring the launch budget and the list of venues. " +
            "Alice: Good, the launch date stays the first of June."
    }
}
