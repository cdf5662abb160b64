package com.coloros.accessibilityassistant

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.oplus.summary.IRecordSummaryListener
import com.oplus.summary.IRecordSummaryServiceBinder
import com.oplus.summary.ISummaryBinderPool
import com.oplus.summary.ISummaryBinderPoolCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.util.concurrent.ConcurrentHashMap

/**
 * Job 5: the sound recorder asks, through the binder pool's "record" binder, for the summary of a
 * recording; the listener hears the summaries left, the user's go-ahead and the start.
 */
@RunWith(RobolectricTestRunner::class)
class SummaryServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildService(SummaryService::class.java)
    private val states = ConcurrentHashMap<Int, Bundle>()

    @After
    fun tearDown() {
        controller.destroy()
    }

    @Test
    fun recorderGetsTheSummaryOfARecordingStarted() {
        userAgreedToSummaries()
        val record = recordBinder()
        assertTrue(record.checkUserAgreement())

        record.startRecordSummary(recording("record-1"))
        waitUntil { states.containsKey(STATE_START) }

        assertTrue(states.keys.containsAll(listOf(STATE_COUNT, STATE_AGREED, STATE_START)))
        assertTrue(states.getValue(STATE_COUNT).getLong("count") > 0)
        assertEquals("media-1", states.getValue(STATE_START).getString("mediaId"))
        assertEquals("record-1", states.getValue(STATE_START).getString("callId"))
    }

    @Test
    fun withoutTheStatementTheUserNoticeOpensAndOneAgreeThereRunsTheSummary() {
        ShadowSettings.setCanDrawOverlays(true)
        SubtitlePrefDb.setSubtitleStatementAgreed(true)
        val record = recordBinder()
        assertFalse(record.checkUserAgreement())

        record.startRecordSummary(recording("record-2"))

        val notice = shadowOf(app).nextStartedActivity
        assertEquals("action.oplus.accessibilityassistant.record.usernotice", notice.action)
        assertEquals(app.packageName, notice.`package`)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(states.isEmpty())

        answerNotice(notice)
        waitUntil { states.containsKey(STATE_START) }
        assertEquals("record-2", states.getValue(STATE_START).getString("callId"))
    }

    private fun recording(callId: String) = Bundle().apply {
        putString("mp3_file", File(app.filesDir, "meeting.mp3").apply { writeText("Let us plan the product launch on Monday.") }.path)
        putString("callId", callId)
        putString("mediaId", "media-1")
        putString("audioName", "Meeting")
        putLong("audioDuration", 60_000L)
    }

    private fun recordBinder(): IRecordSummaryServiceBinder {
        val pool = ISummaryBinderPool.Stub.asInterface(controller.create().get().onBind(Intent()))
        val record = IRecordSummaryServiceBinder.Stub.asInterface(
            pool.queryBinder("com.coloros.soundrecorder", "record", object : ISummaryBinderPoolCallback.Stub() {})
        )
        record.registerRecordSummaryListener(object : IRecordSummaryListener.Stub() {
            override fun onRecordSummaryState(state: Int, type: Int, bundle: Bundle) {
                states[state] = bundle
            }
        })
        return record
    }

    /** The user has agreed to the statements and the AI Unit's summary. */
    private fun userAgreedToSummaries() {
        ShadowSettings.setCanDrawOverlays(true)
        agreeToSummaries(app)
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue("timed out; states ${states.keys}", condition())
    }

    private companion object {
        const val STATE_START = 1
        const val STATE_COUNT = 3
        const val STATE_AGREED = 7
    }
}
