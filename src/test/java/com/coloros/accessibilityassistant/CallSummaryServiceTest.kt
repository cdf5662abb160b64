/*
 * Exercises the call-summary service through its AIDL binder, the way the in-call UI uses it.
 * bindCallSummary grants permissions, prepares Notes and the agreements, creates and binds the
 * service, and registers a listener that records every state and the info bundle of each end. Each
 * test then starts a summary and polls with waitUntil for work that runs on the main looper and on
 * other threads. Results are read from shared fakes: broadcast intents, the Notes note map and
 * SeedlingTool's card data. After each test the service is destroyed, and the calling-card
 * singleton and the recorded audio source are reset.
 */
package com.coloros.accessibilityassistant

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.callsummary.CallingSummaryCardProxyView
import com.oplus.callsummary.ICallSummaryListener
import com.oplus.callsummary.ICallSummaryServiceBinder
import com.oplus.note.service.summarynote.NotesApp
import com.oplus.pantanal.seedling.util.SeedlingTool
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

/**
 * The in-call UI starts the summary of an active call; the call is recorded and transcribed
 * by the AI Unit, and on stop its note is created in Notes with the sentences heard and the summary
 * of them, and the calling card says the summary is done; then the summary ends and the next call's
 * starts.
 */
@RunWith(RobolectricTestRunner::class)
class CallSummaryServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built but not created here. bindCallSummary creates it and tearDown destroys it.
     */
    private val controller = Robolectric.buildService(CallSummaryService::class.java)
    /**
     * Listener callbacks may arrive on binder threads while the test thread polls, so states and
     * end bundles are kept in copy-on-write lists.
     */
    private val states = CopyOnWriteArrayList<Int>()
    private val ends = CopyOnWriteArrayList<Bundle>()

    @After
    fun tearDown() {
        controller.destroy()
        // The card proxy is a singleton, so it is closed to keep one test's summary from reaching
        // the next.
        CallingSummaryCardProxyView.getInstance().closeApplication(false)
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun activeCallIsRecordedTranscribedAndSummarisedToANote() {
        // heard is a counter checked below. Waiting until it exceeds 20 makes sure some speech has
        // been consumed before the stop.
        val heard = speakOnTheCall(CALL_SPEECH)
        val binder = bindCallSummary()
        val proxy = CallingSummaryCardProxyView.getInstance()

        binder.startCallSummary(Bundle().apply {
            putString("callId", "call-1")
            putString("callName", "Alice")
            putString("callNumber", "10086")
            // callState 1 lets recording start at once. The ringing-call test leaves it out and
            // records only after updateCallState(1).
            putInt("callState", 1)
            putString("callUuid", "uuid-1")
        })
        // Both conditions are needed, because the start-record state alone may arrive before
        // enough audio has been read.
        waitUntil { STATE_START_RECORD in states && heard.get() > 20 }
        binder.stopCallSummary()
        // the card host creates the calling card the app asks for
        val sent = shadowOf(app).broadcastIntents
        // The broadcast list can grow while the test polls, so it is read under its own lock. The
        // wait ends once a broadcast's EXTRA_DATA mentions call_summary.
        waitUntil { synchronized(sent) { sent.any { "call_summary" in it.getStringExtra(SeedlingTool.EXTRA_DATA).orEmpty() } } }
        // Acts as the card host creating card call-card, which the card-data check below reads.
        app.contentResolver.call(CARDS, "onCardCreate", "call-card", null)
        // Waiting for the note to be saved comes before reading NotesApp.notes.
        waitUntil { proxy.summaryHasSaveToNote.get() }
        val done = app.getString(R.string.summary_state_complete)
        // The null-safe lookup keeps the wait going until card call-card has data and its
        // text_content equals the completed text.
        waitUntil { SeedlingTool.cardData["call-card"]?.optString("text_content") == done }

        // Only one start-record state is expected by now. Any other state reported during the stop
        // would fail here.
        assertEquals(listOf(STATE_START_RECORD), states)
        // single() fails if the stop wrote no note or more than one.
        val note = NotesApp.notes.values.single()
        assertEquals("uuid-1", note.info.getString("speech_log_id"))
        assertTrue(note.info.getInt("speech_count") > 0)
        // The summary text is the failure message, so a mismatch shows what was produced.
        assertTrue(note.summary.orEmpty(), "launch" in note.summary.orEmpty())

        // The second call starts only after the first summary has stopped running. The second
        // start-record state then shows that the service accepts a new call.
        waitUntil { !proxy.isCallSummaryRunning() }
        binder.startCallSummary(Bundle().apply {
            putString("callId", "call-2")
            putInt("callState", 1)
        })
        waitUntil { states.size == 2 }
        assertEquals(listOf(STATE_START_RECORD, STATE_START_RECORD), states)
    }

    @Test
    fun aRingingCallIsRecordedOnlyOnceAnswered() {
        speakOnTheCall(CALL_SPEECH)
        val binder = bindCallSummary()

        // No callState is given. After a second of looper time nothing has been reported, so no
        // recording started.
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
        // The default true makes a missing extra fail, so the end bundle must carry the switch as
        // explicitly false.
        assertEquals(false, ends.single().getBoolean("extra_is_call_summary_switch_open", true))
    }

    @Test
    fun withoutNotesTheSummaryEndsAtOnce() {
        val binder = bindCallSummary(notesInstalled = false)

        binder.startCallSummary(Bundle().apply { putInt("callState", 1) })
        waitUntil { states.isNotEmpty() }

        assertEquals(listOf(STATE_END), states)
        // The switch is on here, so this end comes with the switch reported open and without Notes
        // installed.
        assertEquals(true, ends.single().getBoolean("extra_is_call_summary_switch_open"))
    }

    /** The user has agreed to the statements and switched call summary on; Notes is installed. */
    private fun bindCallSummary(switchOn: Boolean = true, notesInstalled: Boolean = true): ICallSummaryServiceBinder {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowSettings.setCanDrawOverlays(true)
        if (notesInstalled) installNotes(app)
        agreeToSummaries(app, switchOn)
        Robolectric.setupContentProvider(SubtitleCardProvider::class.java, CARDS.authority)
        // create() runs onCreate, then the IBinder returned by onBind is wrapped as the AIDL
        // interface the in-call UI calls.
        val binder = ICallSummaryServiceBinder.Stub.asInterface(controller.create().get().onBind(Intent()))
        binder.registerCallSummaryListener(object : ICallSummaryListener.Stub() {
            override fun onCallSummaryState(state: Int, progress: Int, callId: String?, info: Bundle) {
                states += state
                // Only END bundles are kept, so ends.single() checks that exactly one end
                // notification came.
                if (state == STATE_END) ends += info
            }
        })
        return binder
    }

    /**
     * Polls for up to 30 seconds. Each pass advances the main looper by 20 ms and sleeps 20 ms of
     * real time, so both looper tasks and other threads progress. The final assert evaluates the
     * condition again and prints the states seen if it timed out.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue("timed out; states $states", condition())
    }

    private companion object {
        /**
         * State numbers as the listener reports them, compared against the recorded states list.
         */
        const val STATE_START_RECORD = 0
        const val STATE_END = 4
        val CARDS: Uri = Uri.parse("content://com.coloros.accessibilityassistant.SubtitleCardProvider")
    }
}
