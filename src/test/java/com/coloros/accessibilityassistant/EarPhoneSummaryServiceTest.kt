/*
 * Runs two services side by side. One is the call-summary service, started for an active call as
 * the in-call UI would. The other is the earphone summary service, whose binder pool hands out the
 * earphone's binder. The in-call UI is faked by the InCallUi provider, installed under its package
 * with earphone meta-data; it records each button call in a shared list, which shows whether
 * earphone start and stop reach the UI. The earphone listener collects states and result codes
 * into copy-on-write lists that waitUntil polls. The in-call UI and the running call summary are
 * set up before the earphone binder is queried, since its first status read already expects
 * recording.
 */
package com.coloros.accessibilityassistant

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.coloros.accessibilityassistant.subtitle.callsummary.CallingSummaryCardProxyView
import com.oplus.callsummary.ICallSummaryListener
import com.oplus.callsummary.ICallSummaryServiceBinder
import com.oplus.note.service.summarynote.NotesApp
import com.oplus.summary.IGlobalSummaryListener
import com.oplus.summary.IGlobalSummaryServiceBinder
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowSettings
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * During a summarised call the earphone asks, through the binder pool's "earphone" binder,
 * for the summary; the request reaches the in-call UI's AIGC button, the in-call UI stops the call
 * summary, and the earphone hears that the summary of what was said is saved.
 */
@RunWith(RobolectricTestRunner::class)
class EarPhoneSummaryServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Nullable because only the test that starts a call summary builds it. tearDown destroys it
     * only when set.
     */
    private var callService: ServiceController<CallSummaryService>? = null
    private val earService = Robolectric.buildService(EarPhoneSummaryService::class.java)
    private val earStates = CopyOnWriteArrayList<Int>()
    private val earResults = CopyOnWriteArrayList<Int>()
    /**
     * Set by startCallSummary. The main test uses it to stop the summary as the in-call UI's
     * button would.
     */
    private lateinit var call: ICallSummaryServiceBinder

    @After
    fun tearDown() {
        earService.destroy()
        callService?.destroy()
        CallingSummaryCardProxyView.getInstance().closeApplication(false)
        // clicks lives in the provider's companion object and survives from test to test, so it is
        // cleared here.
        InCallUi.clicks.clear()
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun earphoneStartAndStopReachTheInCallUiAndTheEarphoneHearsTheSummarySaved() {
        // The fake in-call UI is installed before the call summary starts and before the earphone
        // binder is queried.
        inCallUiSupportsEarphoneSummary()
        val heard = speakOnTheCall(CALL_SPEECH)
        startCallSummary()
        val ear = earphoneBinder()

        // Status is read before any listener is registered, and it already shows recording because
        // the call summary is running.
        assertEquals(STATE_RECORDING, ear.summaryStatus.getInt("state"))
        ear.registerGlobalSummaryListener(object : IGlobalSummaryListener.Stub() {
            override fun onCallSummaryState(state: Int, code: Int, data: Bundle?) {
                earStates += state
                if (state == STATE_RESULT) earResults += code
            }
        })
        // Starting from the earphone only clicks the in-call UI's AIGC button once; no earphone
        // state is reported yet.
        ear.startGlobalSummary(Bundle())
        assertEquals(listOf("aigcButtonClick"), InCallUi.clicks)
        assertTrue(earStates.isEmpty())

        waitUntil { heard.get() > 20 }
        // Stopping clicks the button a second time, and the earphone is told once that it is not
        // summarising. The call summary itself keeps running.
        ear.stopGlobalSummary()
        assertEquals(listOf("aigcButtonClick", "aigcButtonClick"), InCallUi.clicks)
        assertEquals(listOf(STATE_NOT_SUMMARISING), earStates)

        // The in-call UI's button stops the call summary; the summary is saved.
        call.stopCallSummary()
        // The result arrives only after the call summary is stopped: exactly one result, with code
        // 1.
        waitUntil { earResults.isNotEmpty() }
        assertEquals(listOf(1), earResults)
        assertTrue("launch" in NotesApp.notes.values.single().summary.orEmpty())
        // The status goes back to idle once the call summary has finished.
        waitUntil { ear.summaryStatus.getInt("state") == STATE_IDLE }
    }

    @Test
    fun withoutACallSummaryTheEarphoneIsRefused() {
        inCallUiSupportsEarphoneSummary()
        val ear = earphoneBinder()
        val results = CopyOnWriteArrayList<Bundle>()

        // With no call summary running, the status is idle.
        assertEquals(STATE_IDLE, ear.summaryStatus.getInt("state"))
        ear.registerGlobalSummaryListener(object : IGlobalSummaryListener.Stub() {
            override fun onCallSummaryState(state: Int, code: Int, data: Bundle) {
                // Only results with code 0 are kept; their bundle carries the refusal code checked
                // below.
                if (state == STATE_RESULT && code == 0) results += data
            }
        })
        ear.startGlobalSummary(Bundle())

        // The refusal comes without any click reaching the in-call UI.
        assertEquals(CALL_SUMMARY_OFF, results.single().getInt("code"))
        assertTrue(InCallUi.clicks.isEmpty())
    }

    private fun earphoneBinder(): IGlobalSummaryServiceBinder {
        // Creates the earphone service and wraps its onBind result as the binder pool, then
        // queries it with the headset package and the name earphone. The callback stub overrides
        // nothing.
        val pool = ISummaryBinderPool.Stub.asInterface(earService.create().get().onBind(Intent()))
        return IGlobalSummaryServiceBinder.Stub.asInterface(
            pool.queryBinder(HEADSET, "earphone", object : ISummaryBinderPoolCallback.Stub() {})
        )
    }

    private fun inCallUiSupportsEarphoneSummary() {
        // Installs a package named as the in-call UI with callsummary_earphone_version 1 in its
        // meta-data.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = IN_CALL_UI
            applicationInfo = ApplicationInfo().apply {
                packageName = IN_CALL_UI
                metaData = Bundle().apply { putInt("callsummary_earphone_version", 1) }
            }
        })
        // Registers InCallUi under the authority built from the in-call UI package name, so
        // resolver calls to that authority reach the fake.
        Robolectric.buildContentProvider(InCallUi::class.java)
            .create(ProviderInfo().apply { authority = "$IN_CALL_UI.oplus.share.call_summary_earphone_provider" })
    }

    /** The user has agreed to call summary; the in-call UI starts it for an active call. */
    private fun startCallSummary() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowSettings.setCanDrawOverlays(true)
        installNotes(app)
        agreeToSummaries(app)
        // Kept in callService so tearDown can destroy it.
        val controller = Robolectric.buildService(CallSummaryService::class.java).also { callService = it }
        call = ICallSummaryServiceBinder.Stub.asInterface(controller.create().get().onBind(Intent()))
        val callStates = CopyOnWriteArrayList<Int>()
        call.registerCallSummaryListener(object : ICallSummaryListener.Stub() {
            override fun onCallSummaryState(state: Int, progress: Int, callId: String?, info: Bundle?) {
                callStates += state
            }
        })
        call.startCallSummary(Bundle().apply {
            putString("callId", "call-1")
            putInt("callState", 1)
            putBoolean("fromEar", true)
        })
        // Waits for the first call state and requires exactly one, state 0, before the earphone
        // side is used.
        waitUntil { callStates.isNotEmpty() }
        assertEquals(listOf(0), callStates)
    }

    /**
     * The same polling as the other summary tests, but with earphone states in the timeout
     * message.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue("timed out; earphone states $earStates", condition())
    }

    /** The in-call UI's provider: its AIGC button is ready (state 0) and every click succeeds. */
    class InCallUi : ContentProvider() {
        /**
         * getAIGCButtonState answers state 0. Every other method name is recorded as a click and
         * answered with aigcClickResult true.
         */
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle = when (method) {
            "getAIGCButtonState" -> Bundle().apply { putInt("aigcButtonState", 0) }
            else -> Bundle().apply {
                clicks += method
                putBoolean("aigcClickResult", true)
            }
        }

        /**
         * The remaining provider methods return empty values.
         */
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        companion object {
            /**
             * Shared by all instances and tests, and cleared in tearDown.
             */
            val clicks = CopyOnWriteArrayList<String>()
        }
    }

    private companion object {
        /**
         * These package names are used both to query the earphone binder and to install the fake
         * in-call UI. The state and code numbers are the ones the assertions compare against.
         */
        const val HEADSET = "com.heytap.headset"
        const val IN_CALL_UI = "com.android.incallui"
        const val STATE_IDLE = 0
        const val STATE_RECORDING = 1
        const val STATE_RESULT = 100
        const val CALL_SUMMARY_OFF = 5006
        const val STATE_NOT_SUMMARISING = 102
    }
}
