/*
 * Exercises the retry-summary service through its binder pool. retryBinder prepares Notes and the
 * agreements, creates the service, queries the retry binder with the Notes package, and registers
 * a listener that records every state with its bundle. speechRetry writes a two-line transcript
 * file for a note and returns a request bundle pointing at it. Tests start retries and then poll
 * with waitUntil for reported states. The card proxy is a singleton, so tearDown closes it and
 * waits until no retry is processing before the next test starts.
 */
package com.coloros.accessibilityassistant

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.coloros.accessibilityassistant.retrysummary.RetrySummaryCardProxy
import com.oplus.note.service.summarynote.NotesApp
import com.oplus.summary.IRetrySummaryBinder
import com.oplus.summary.IRetrySummaryListener
import com.oplus.summary.ISummaryBinderPool
import com.oplus.summary.ISummaryBinderPoolCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Notes asks, through the binder pool's "retry" binder, for the speech of a saved note to be
 * summarised again; the new summary goes to that note and Notes hears the retry finished. The retry
 * is refused for an incomplete note or while another runs; a stopped retry saves the summary of what
 * was heard and ends.
 */
@RunWith(RobolectricTestRunner::class)
class RetrySummaryServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildService(RetrySummaryService::class.java)
    /**
     * Pairs of state and bundle, appended from listener callbacks while the test polls, hence a
     * copy-on-write list.
     */
    private val states = CopyOnWriteArrayList<Pair<Int, Bundle>>()

    @After
    fun tearDown() {
        controller.destroy()
        RetrySummaryCardProxy.instance.closeCard()
        // Waiting here keeps a retry that is still running from making the next test's first start
        // report unfinished.
        waitUntil { !RetrySummaryCardProxy.instance.isProcessing() }
    }

    @Test
    fun speechOfASavedNoteIsSummarisedAgainIntoThatNote() {
        val retry = retryBinder()
        // The note exists in Notes before the retry, so the new summary has a note to go into.
        val noteId = NotesApp.binder.createNote(Bundle())

        retry.startRetrySummary(speechRetry(noteId))
        waitUntil { states.isNotEmpty() }
        // The first state is process, and its bundle echoes the note id and retry type 2 from the
        // request.
        val (state, bundle) = states.first()
        assertEquals(STATE_PROCESS, state)
        assertEquals(noteId, bundle.getString("noteId"))
        assertEquals(2, bundle.getInt("reTryType"))

        waitUntil { states.any { it.first == STATE_FINISHED } }
        // Only this one note exists afterwards, so the summary went into it rather than into a new
        // note.
        assertEquals(listOf(noteId), NotesApp.notes.keys.toList())
        val summary = NotesApp.notes.getValue(noteId).summary.orEmpty()
        assertTrue(summary, "launch" in summary)
        // Waited so the card is idle before tearDown.
        waitUntil { !RetrySummaryCardProxy.instance.isProcessing() }
    }

    @Test
    fun aStoppedRetrySavesTheSummaryOfWhatWasHeardAndEnds() {
        val retry = retryBinder()
        val noteId = NotesApp.binder.createNote(Bundle())
        retry.startRetrySummary(speechRetry(noteId))
        // The stop comes after the copied state is reported.
        waitUntil { states.any { it.first == STATE_COPIED } }

        retry.stopRetrySummary()
        waitUntil { states.any { it.first == STATE_CANCEL } }
        // Finished is reported as well as cancel, and the note holds a summary of the transcript.
        assertTrue(states.any { it.first == STATE_FINISHED })
        val summary = NotesApp.notes.getValue(noteId).summary.orEmpty()
        assertTrue(summary, "launch" in summary)
    }

    @Test
    fun aSpeechRetryWithoutItsTranscriptIsRefused() {
        val retry = retryBinder()

        // Removing lrcUri leaves the request without its transcript, so the only state is failed
        // with params_not_available.
        retry.startRetrySummary(speechRetry("note-2").apply { remove("lrcUri") })
        waitUntil { states.isNotEmpty() }

        assertEquals(STATE_FAILED, states.single().first)
        assertEquals("params_not_available", states.single().second.getString("error_message"))
    }

    @Test
    fun aSecondRetryWhileOneRunsIsToldItIsUnfinished() {
        val retry = retryBinder()
        retry.startRetrySummary(speechRetry("note-3"))
        // The second start has to come while the first retry is processing.
        waitUntil { RetrySummaryCardProxy.instance.isProcessing() }

        retry.startRetrySummary(speechRetry("note-4"))
        waitUntil { states.any { it.first == STATE_UNFINISHED } }

        // The unfinished bundle names the running retry's note and carries the refused request
        // under curr_summary.
        val unfinished = states.first { it.first == STATE_UNFINISHED }.second
        assertEquals("note-3", unfinished.getString("noteId"))
        assertEquals("note-4", unfinished.getBundle("curr_summary")?.getString("noteId"))
    }

    /** The note's saved transcript, as the call summary wrote it. */
    private fun speechRetry(noteId: String) = Bundle().apply {
        // Written to the app's files dir as the note id plus .lrc. Both lines mention the launch,
        // which is the word the summary checks look for.
        val transcript = File(app.filesDir, "$noteId.lrc").apply {
            writeText(
                """{"s":0,"l":[{"k":0,"n":"Alice","c":"Let us meet on Monday at ten to plan the product launch.","s":0,"e":4000},""" +
                    """{"k":1,"n":"Bob","c":"Fine, I will bring the launch budget and the list of venues.","s":4000,"e":9000}]}"""
            )
        }
        // The request key is note_id, while the state bundles report noteId.
        putString("note_id", noteId)
        putInt("reTryType", 2)
        putString("speech_log_id", "log-$noteId")
        // A file Uri string to the transcript; the refused-request test removes this key.
        putString("lrcUri", Uri.fromFile(transcript).toString())
    }

    /** The user has agreed to the statements and the AI Unit's summary; Notes binds the service. */
    private fun retryBinder(): IRetrySummaryBinder {
        ShadowSettings.setCanDrawOverlays(true)
        installNotes(app)
        agreeToSummaries(app)
        val pool = ISummaryBinderPool.Stub.asInterface(controller.create().get().onBind(Intent()))
        // Queried with the Notes package name and the binder name retry.
        val retry = IRetrySummaryBinder.Stub.asInterface(
            pool.queryBinder("com.coloros.note", "retry", object : ISummaryBinderPoolCallback.Stub() {})
        )
        retry.registerSummaryListener(object : IRetrySummaryListener.Stub() {
            override fun onRetrySummaryState(state: Int, type: Int, bundle: Bundle) {
                states += state to bundle
            }
        })
        return retry
    }

    /**
     * The same polling as the other summary tests, printing only the state numbers if it times
     * out.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue("timed out; states ${states.map { it.first }}", condition())
    }

    private companion object {
        /**
         * State numbers as the listener reports them, compared against the first element of each
         * recorded pair.
         */
        const val STATE_FAILED = 0
        const val STATE_UNFINISHED = 2
        const val STATE_FINISHED = 5
        const val STATE_CANCEL = 6
        const val STATE_PROCESS = 7
        const val STATE_COPIED = 10
    }
}
