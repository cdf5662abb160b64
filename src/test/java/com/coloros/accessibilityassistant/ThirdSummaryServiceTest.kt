package com.coloros.accessibilityassistant

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.coloros.accessibilityassistant.subtitle.thirdsummary.ThirdSummaryCardProxyView
import com.oplus.callsummary.ICallSummaryListener
import com.oplus.callsummary.ICallSummaryServiceBinder
import com.oplus.note.service.summarynote.NotesApp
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
 * Third-party calls: a VoIP call's summary records on the third-party card; on stop the
 * summary of what was said is saved to its note, and the next call's summary starts.
 */
@RunWith(RobolectricTestRunner::class)
class ThirdSummaryServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildService(ThirdSummaryService::class.java)
    private val states = CopyOnWriteArrayList<Pair<Int, String?>>()

    @After
    fun tearDown() {
        controller.destroy()
        ThirdSummaryCardProxyView.getInstance().closeApplication(false)
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun voipCallIsSummarisedToItsNote() {
        // The call's audio is read twice at the start (and dropped), then once a period per side.
        val heard = speakOnTheCall(CALL_SPEECH, reads = 4)
        val binder = bindThirdSummary()
        val proxy = ThirdSummaryCardProxyView.getInstance()

        binder.startCallSummary(voipCall("voip-1"))
        waitUntil { states.isNotEmpty() && heard.get() > 20 }
        assertEquals(listOf(0 to "voip-1"), states)
        assertTrue(proxy.isCallSummaryRunning())

        binder.stopCallSummary()
        waitUntil { proxy.summaryHasSaveToNote.get() }
        val summary = NotesApp.notes.values.single().summary.orEmpty()
        assertTrue(summary, "launch" in summary)

        waitUntil { !proxy.isCallSummaryRunning() }
        binder.startCallSummary(voipCall("voip-2"))
        waitUntil { states.size == 2 }
        assertEquals(0 to "voip-2", states.last())
    }

    private fun voipCall(id: String) = Bundle().apply {
        putString("callId", id)
        putString("callName", "Carol")
        putInt("callState", 1)
        putInt("callType", 4)
        putString("callPackageName", "com.tencent.mm")
    }

    /** The user has agreed to the statements and switched call summary on; Notes is installed. */
    private fun bindThirdSummary(): ICallSummaryServiceBinder {
        // A system app: it may route the call's audio to itself.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, "android.permission.MODIFY_AUDIO_ROUTING")
        ShadowSettings.setCanDrawOverlays(true)
        installNotes(app)
        agreeToSummaries(app)
        val binder = ICallSummaryServiceBinder.Stub.asInterface(controller.create().get().onBind(Intent()))
        binder.registerCallSummaryListener(object : ICallSummaryListener.Stub() {
            override fun onCallSummaryState(state: Int, progress: Int, callId: String?, info: Bundle?) {
                states += state to callId
            }
        })
        return binder
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            tickRecorders()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue("timed out; states $states", condition())
    }
}
