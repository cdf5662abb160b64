/*
 * Opens PrivacyPolicyActivity the way the subtitle start does, with an ISummaryPrivacyListener
 * binder in its extras. It taps a button in the statement dialog by its label and records each
 * Bundle the listener receives. The continue test first stores the earlier answers, then waits for
 * the callback. It then starts SubtitleService to check that the subtitles show with no enter
 * session pending. After each test, realExitApp closes any subtitles so the shared
 * SubtitleViewManager starts idle.
 */
package com.coloros.accessibilityassistant.subtitle

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.coloros.accessibilityassistant.SubtitleEnterProxyManager
import com.coloros.accessibilityassistant.SubtitleService
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.oplus.aiunit.toolkits.AISettings
import com.oplus.aiunit.toolkits.callback.AuthorizeCallback
import com.oplus.summary.ISummaryPrivacyListener
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The user notice shows the statement and tells its caller the user's answer. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyActivityTest {

    /**
     * Each listener callback appends its Bundle here. The tests expect exactly one answer, so a
     * second callback fails the single() assertion.
     */
    private val answers = mutableListOf<Bundle?>()

    @After
    fun exitSubtitles() {
        // SubtitleViewManager.instance is shared by every test in the process, so closing it here
        // keeps subtitles shown by one test out of the next.
        SubtitleViewManager.instance.realExitApp()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun continueTellsTheCallerTheFlowFinishedAndTheNextStartGoesOnWithoutTheNotice() {
        val app = RuntimeEnvironment.getApplication()
        // Answered earlier: the experience plan and the AI authorisation.
        SubtitlePrefDb.setSystemSwitch(true)
        AISettings.startAuthorizeGuide(app, "aigc_call_summary", object : AuthorizeCallback {
            override fun onSuccess() = Unit
            override fun onFail(errorCode: Int) = Unit
        })
        val activity = openNotice()

        // The label is read from the activity's resources, so the lookup matches the string the
        // dialog shows under the current locale.
        clickInStatement(activity.getString(R.string.color_accessibility_statement_contine))
        // The AI authorisation is checked off the main thread before the caller hears the answer.
        repeat(100) { if (answers.isEmpty()) { Thread.sleep(50); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) } }

        // single() requires exactly one callback, and its isFinished key carries the outcome,
        // which is true for continue.
        assertTrue(answers.single()!!.getBoolean("isFinished"))
        assertTrue(activity.isFinishing)
        // The stored flag reads true while the statement is still to be agreed.
        assertFalse(SubtitlePrefDb.isSubtitleStatementAgreed())
        Thread.sleep(500) // the service drops a start within 500 ms of the one before
        // The explicit class name sends the subtitle action straight to SubtitleService.
        val start = Intent("action.oplus.accessibilityassistant.subtitle").setClassName(app, SubtitleService::class.java.name)
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(SubtitleService::class.java, start).create().startCommand(0, 1)
        // Each of the 100 rounds advances 100 ms of looper time only while the subtitles are not
        // shown yet, so at most 10 s of looper time passes.
        repeat(100) { if (!SubtitleViewManager.instance.isRealShow()) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        assertTrue(SubtitleViewManager.instance.isRealShow())
        // With no active session on the enter proxy, the start went straight on instead of waiting
        // on the notice again.
        assertFalse(SubtitleEnterProxyManager.instance.hasActiveSession())
    }

    @Test
    fun declineTellsTheCallerTheFlowDidNotFinishAndCloses() {
        val activity = openNotice()

        clickInStatement(activity.getString(R.string.not_agree))

        assertFalse(answers.single()!!.getBoolean("isFinished"))
        assertTrue(activity.isFinishing)
        assertTrue(SubtitlePrefDb.isSubtitleStatementAgreed()) // still to be agreed: the next start asks again
    }

    /** Opened as the subtitle start opens it: with its listener binder and "from" 6. */
    private fun openNotice(): PrivacyPolicyActivity {
        val listener = object : ISummaryPrivacyListener.Stub() {
            override fun onRecordSummaryState(configuration: Bundle?) {
                answers.add(configuration)
            }
        }
        // The activity answers through the binder put under "binder", and "from" is 6 as the
        // subtitle start sends it.
        val intent = Intent("action.oplus.accessibilityassistant.record.usernotice")
            .putExtras(Bundle().apply { putBinder("binder", listener) })
            .putExtra("from", 6)
        val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, intent).setup().get()
        // Idling lets the activity show its statement dialog before clickInStatement looks for it.
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun clickInStatement(label: String) {
        // Only the most recent dialog is taken, so the statement must be the last dialog shown.
        val statement = ShadowDialog.getLatestDialog()
        assertTrue(statement.isShowing)
        // The whole view tree of the dialog is searched for a TextView whose text equals the
        // label, and !! fails the test if there is none.
        find(statement.window!!.decorView, label)!!.performClick()
        // Advancing 500 ms of looper time lets delayed work posted by the click run before the
        // caller asserts.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    }

    /**
     * Depth-first search that returns the first matching TextView in child order. A view that is
     * neither a TextView nor a ViewGroup ends its branch with null.
     */
    private fun find(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
