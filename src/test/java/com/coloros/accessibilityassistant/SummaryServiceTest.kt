/*
 * Binds SummaryService, gets the "record" binder through the binder pool as the sound recorder
 * does, and registers a listener that appends each state and its bundle to states. Recordings are
 * handed over as Bundles that point at a file holding the words as text. state() returns the first
 * bundle for a code, so states is cleared between recordings. waitUntil idles the main looper and
 * sleeps in real time for up to 30 s. The first test calls installNotes and agreeToSummaries
 * before binding; the second leaves out the agreement and answers the user notice.
 */
package com.coloros.accessibilityassistant

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.oplus.note.service.summarynote.NotesApp
import com.oplus.summary.IRecordSummaryListener
import com.oplus.summary.IRecordSummaryServiceBinder
import com.oplus.summary.ISummaryBinderPool
import com.oplus.summary.ISummaryBinderPoolCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
 * The sound recorder asks, through the binder pool's "record" binder, for the summary of a
 * recording; the listener hears the summaries left, the user's go-ahead, the start, the summary
 * saved to its note and the end; each later recording of the run is heard and saved to its own note.
 */
@RunWith(RobolectricTestRunner::class)
class SummaryServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * create() runs in recordBinder and destroy() runs in tearDown.
     */
    private val controller = Robolectric.buildService(SummaryService::class.java)
    /**
     * Copy-on-write, because the listener may be called from the service's threads while the test
     * thread reads the list.
     */
    private val states = CopyOnWriteArrayList<Pair<Int, Bundle>>()

    @After
    fun tearDown() {
        controller.destroy()
    }

    @Test
    fun recorderGetsTheSummaryOfEachRecordingSavedToItsNote() {
        userAgreedToSummaries()
        val record = recordBinder()
        assertTrue(record.checkUserAgreement())

        record.startRecordSummary(recording("record-1", MEETING))
        // By the time the end state arrives, the earlier states have been recorded too.
        waitUntil { state(STATE_END) != null }

        assertTrue(states.map { it.first }.containsAll(listOf(STATE_COUNT, STATE_AGREED, STATE_START, STATE_RESULT)))
        assertTrue(state(STATE_COUNT)!!.getLong("count") > 0)
        assertNull(state(STATE_COUNT)!!.getString("error_message"))
        assertEquals("media-record-1", state(STATE_START)!!.getString("mediaId"))
        assertEquals("record-1", state(STATE_START)!!.getString("callId"))
        // The note id on the note state must match the one on the result state; summaryOfResult
        // looks that id up in NotesApp.notes.
        assertEquals(state(STATE_NOTE)!!.getString("noteId"), state(STATE_RESULT)!!.getString("noteId"))
        assertTrue("launch" in summaryOfResult())

        // a recording too short to summarise ends, and the next one is heard all the same
        states.clear()
        record.startRecordSummary(recording("record-2", "Hello there."))
        waitUntil { state(STATE_END) != null }
        // "Hello there." is too short to summarise, so the end state carries the error message
        // "text_less".
        assertEquals("text_less", state(STATE_END)!!.getString("error_message"))

        states.clear()
        record.startRecordSummary(recording("record-3", REVIEW))
        waitUntil { state(STATE_END) != null }
        assertEquals("record-3", state(STATE_START)!!.getString("callId"))
        // The third summary names the report and not the launch, so it is built from record-3's
        // words alone.
        assertTrue(summaryOfResult().let { "report" in it && "launch" !in it })
    }

    /** The summary in the note the last result named. */
    private fun summaryOfResult(): String =
        NotesApp.notes[state(STATE_RESULT)?.getString("noteId")]?.summary.orEmpty()

    /** A recording of [words], as the sound recorder hands it over. */
    private fun recording(id: String, words: String) = Bundle().apply {
        // The "mp3" file holds the words as plain text under filesDir; the service receives only
        // its path.
        putString("mp3_file", File(app.filesDir, "$id.mp3").apply { writeText(words) }.path)
        putString("callId", id)
        putString("mediaId", "media-$id")
        putString("audioName", "Meeting")
        putLong("audioDuration", 60_000L)
    }

    private fun state(state: Int): Bundle? = states.firstOrNull { it.first == state }?.second

    @Test
    fun withoutTheStatementTheUserNoticeOpensAndOneAgreeThereRunsTheSummary() {
        ShadowSettings.setCanDrawOverlays(true)
        // Only this flag is set, with no agreeToSummaries, and checkUserAgreement reports false.
        SubtitlePrefDb.setSubtitleStatementAgreed(true)
        val record = recordBinder()
        assertFalse(record.checkUserAgreement())

        record.startRecordSummary(recording("record-2", MEETING))

        // Instead of summarising, the start opens the user notice in the app's own package.
        val notice = shadowOf(app).nextStartedActivity
        assertEquals("action.oplus.accessibilityassistant.record.usernotice", notice.action)
        assertEquals(app.packageName, notice.`package`)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After a second of looper time, no state has reached the listener; nothing runs before
        // the answer.
        assertTrue(states.isEmpty())

        answerNotice(notice)
        waitUntil { state(STATE_START) != null }
        assertEquals("record-2", state(STATE_START)!!.getString("callId"))
    }

    private fun recordBinder(): IRecordSummaryServiceBinder {
        // The binder from onBind is the pool. queryBinder with the recorder's package and the key
        // "record" returns the record binder.
        val pool = ISummaryBinderPool.Stub.asInterface(controller.create().get().onBind(Intent()))
        val record = IRecordSummaryServiceBinder.Stub.asInterface(
            pool.queryBinder("com.coloros.soundrecorder", "record", object : ISummaryBinderPoolCallback.Stub() {})
        )
        record.registerRecordSummaryListener(object : IRecordSummaryListener.Stub() {
            override fun onRecordSummaryState(state: Int, type: Int, bundle: Bundle) {
                states += state to bundle
            }
        })
        return record
    }

    /** The user has agreed to the statements and the AI Unit's summary. */
    private fun userAgreedToSummaries() {
        ShadowSettings.setCanDrawOverlays(true)
        installNotes(app)
        agreeToSummaries(app)
    }

    private fun waitUntil(condition: () -> Boolean) {
        // A 30 s real-time deadline. The final assert checks the condition once more and, on
        // timeout, prints the state codes seen.
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue("timed out; states ${states.map { it.first }}", condition())
    }

    private companion object {
        /**
         * The state codes as the listener receives them.
         */
        const val STATE_START = 1
        const val STATE_COUNT = 3
        const val STATE_NOTE = 4
        const val STATE_RESULT = 5
        const val STATE_END = 6
        const val STATE_AGREED = 7
        const val MEETING = "Alice: Let us meet on Monday at ten to plan the product launch, the launch budget and the launch date. " +
            "Bob: Fine, I will bring the launch budget, the list of venues, the guest list and the press plan for the launch."
        const val REVIEW = "Carol: The quarterly report is due on Thursday, so please send me your figures for the report by Tuesday. " +
            "Dan: I will send the sales figures and the cost figures for the report on Tuesday morning, before the review."
    }
}
