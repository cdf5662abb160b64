/*
 * Sends the VoIP call-record broadcasts to the app's own package. It then checks
 * CallEntranceData.voipPackages, the sidebar call-state system setting and whether
 * SubtitleViewManager shows subtitles. setUp clears the package list and stores the statement,
 * experience-plan and AI authorisation answers, so most of what changes between tests is the calls
 * and the auto smart-voice switch. Receiver work partly runs off the main thread, so idleUntil
 * mixes looper steps with short sleeps. idleUntil returns quietly on timeout, so the real checks
 * are the assertions after each call.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid

import android.content.Intent
import android.provider.Settings
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.SubtitleState
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.audio.AudioDetailData
import com.oplus.aiunit.toolkits.AISettings
import com.oplus.aiunit.toolkits.callback.AuthorizeCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The system's VoIP call broadcasts open live subtitles and, after the call, run the summary. */
@RunWith(RobolectricTestRunner::class)
class VoipCallRecordReceiverTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // voipPackages is shared across tests, and clearing it keeps one test's calls from leaking
        // into the next.
        CallEntranceData.voipPackages.clear()
        // The flag reads true while the subtitle statement is still to be shown.
        SubtitlePrefDb.setSubtitleStatementAgreed(false)
        SubtitlePrefDb.setSystemSwitch(true)
        AISettings.startAuthorizeGuide(app, "aigc_call_summary", object : AuthorizeCallback {
            override fun onSuccess() {}
            override fun onFail(errorCode: Int) {}
        })
    }

    @Test
    fun callStartOpensSubtitlesAndCallEndClosesThemForTheSummary() {
        SubtitlePrefDb.setAutoSmartVoiceSwitch(true)

        app.sendBroadcast(voip(WE_CHAT, true))
        idleUntil { SubtitleViewManager.instance.isRealShow() }
        assertTrue(SubtitleViewManager.instance.isRealShow())
        assertEquals(listOf(WE_CHAT), CallEntranceData.voipPackages)
        // A value of 1 in app_call_state_for_sidebar_from_subtitle marks a call in progress.
        assertEquals(1, sidebarCallState())

        app.sendBroadcast(voip(WE_CHAT, false))
        // The wait ends only once both the setting drops to 0 and the subtitles close, since the
        // two happen separately.
        idleUntil { sidebarCallState() == 0 && !SubtitleViewManager.instance.isRealShow() }
        assertEquals(0, sidebarCallState())
        assertTrue(CallEntranceData.voipPackages.isEmpty())
        assertFalse(SubtitleViewManager.instance.isRealShow())
    }

    @Test
    fun callsOffTheListOrWithAutoSubtitlesOffOpenNothing() {
        app.sendBroadcast(voip("com.example.voip", true))
        ShadowLooper.idleMainLooper()
        assertTrue(CallEntranceData.voipPackages.isEmpty())
        // A package off the list must not mark a call, whatever value the setting held before.
        assertNotEquals(1, sidebarCallState())

        // Auto subtitles are off by default: the call is noted, the subtitles stay closed.
        app.sendBroadcast(voip(WE_CHAT, true))
        // The subtitles are expected never to show, so this waits the full idleUntil time before
        // checking that the call was still noted.
        idleUntil { SubtitleViewManager.instance.isRealShow() }
        assertEquals(listOf(WE_CHAT), CallEntranceData.voipPackages)
        assertFalse(SubtitleViewManager.instance.isRealShow())
    }

    @Test
    fun twoCallsEndingCloseTogetherAreBothEnded() {
        app.sendBroadcast(voip(WE_CHAT, true))
        app.sendBroadcast(voip(QQ, true))
        // Both starts must be noted before the ends are sent.
        idleUntil { CallEntranceData.voipPackages.size == 2 }

        // WeChat's call ends, QQ's two seconds later: each is ended three seconds after its end.
        app.sendBroadcast(voip(WE_CHAT, false))
        // WE_CHAT's end at looper time 0 is due at 3 s. After 2 s QQ's end is sent and falls due
        // at 5 s, so the two pending ends overlap.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        app.sendBroadcast(voip(QQ, false))
        idleUntil { !CallEntranceData.voipPackages.contains(WE_CHAT) }
        // WeChat's summary is handed on (off the main thread) while QQ's end is still pending.
        repeat(100) { if (SubtitleState.getInstance().lastCallId != WE_CHAT) Thread.sleep(20) }
        // Another 300 ms of wall clock lets the off-thread hand-on of WE_CHAT's summary finish
        // before the looper moves on towards QQ's end.
        Thread.sleep(300)
        // QQ's end falls due at about 5 s of looper time, which this second idleUntil reaches
        // within its steps.
        idleUntil { CallEntranceData.voipPackages.isEmpty() }
        assertTrue(CallEntranceData.voipPackages.isEmpty())
    }

    @Test
    fun translateRecordingListEndsOnlyTheCallsThatLeftIt() {
        // The packages are added directly, without a start broadcast.
        CallEntranceData.addVoipPackage(WE_CHAT)
        CallEntranceData.addVoipPackage(QQ)

        // The translate broadcast lists the calls still recording. WE_CHAT, absent from the list,
        // is ended, while QQ, listed with its flag false, is kept.
        app.sendBroadcast(
            Intent("com.oplus.translate.ACTION_AUDIO_VOIP_CALL_RECORD_STATE").setPackage(app.packageName)
                .putParcelableArrayListExtra("pkgs", arrayListOf(AudioDetailData(QQ, false)))
        )
        idleUntil { !CallEntranceData.voipPackages.contains(WE_CHAT) }
        assertEquals(listOf(QQ), CallEntranceData.voipPackages)
    }

    /**
     * The default of -1 means the setting was never written during the test.
     */
    private fun sidebarCallState() =
        Settings.System.getInt(app.contentResolver, "app_call_state_for_sidebar_from_subtitle", -1)

    /** Runs the main looper (100 ms steps) while pool work lands, until [done] or about 4 s of steps. */
    private fun idleUntil(done: () -> Boolean) {
        // 40 rounds of 100 ms come to about 4 s of looper time, and the 10 ms sleeps give pool
        // threads wall-clock time to post their results.
        repeat(40) {
            if (done()) return
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /**
     * setPackage limits the broadcast to the app itself. VoiceCallState true marks a call start
     * and false its end, for the package under VoiceCallPackage.
     */
    private fun voip(pkg: String, active: Boolean) = Intent("android.media.ACTION_AUDIO_VOIP_CALL_RECORD_STATE")
        .setPackage(app.packageName)
        .putExtra("VoiceCallState", active)
        .putExtra("VoiceCallPackage", pkg)

    /**
     * Package names the receiver accepts, unlike the "com.example.voip" package that the tests
     * show it ignoring.
     */
    private companion object {
        const val WE_CHAT = "com.tencent.mm"
        const val QQ = "com.tencent.mobileqq"
    }
}
