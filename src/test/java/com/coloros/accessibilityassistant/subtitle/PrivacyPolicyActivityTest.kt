package com.coloros.accessibilityassistant.subtitle

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.oplus.summary.ISummaryPrivacyListener
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Job 28: the user notice shows the statement and tells its caller the user's answer. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyActivityTest {

    private val answers = mutableListOf<Bundle?>()

    @Test
    fun continueTellsTheCallerTheFlowFinishedAndCloses() {
        val activity = openNotice()

        clickInStatement(activity.getString(R.string.color_accessibility_statement_contine))

        assertTrue(answers.single()!!.getBoolean("isFinished"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun declineTellsTheCallerTheFlowDidNotFinishAndCloses() {
        val activity = openNotice()

        clickInStatement(activity.getString(R.string.not_agree))

        assertFalse(answers.single()!!.getBoolean("isFinished"))
        assertTrue(activity.isFinishing)
    }

    /** Opened as the subtitle start opens it: with its listener binder and "from" 6. */
    private fun openNotice(): PrivacyPolicyActivity {
        val listener = object : ISummaryPrivacyListener.Stub() {
            override fun onRecordSummaryState(configuration: Bundle?) {
                answers.add(configuration)
            }
        }
        val intent = Intent("action.oplus.accessibilityassistant.record.usernotice")
            .putExtras(Bundle().apply { putBinder("binder", listener) })
            .putExtra("from", 6)
        val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun clickInStatement(label: String) {
        val statement = ShadowDialog.getLatestDialog()
        assertTrue(statement.isShowing)
        find(statement.window!!.decorView, label)!!.performClick()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    }

    private fun find(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
