/*
 * Tests the privacy screen's preference fragment, found under the tag
 * "subtitle_private_collect_tag". Turning on smoothing shows a statement dialog and switches on
 * only after "continue" is pressed. The experience plan switch turns on through a plan dialog and
 * turns off with a direct second tap. Withdrawing consent runs a cloud check on a worker pool,
 * then resets the stored settings, finishes the activity and kills the process.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.content.DialogInterface
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowProcess

/** The privacy screen's experience plan and smoothing switches, and withdrawing consent. */
@RunWith(RobolectricTestRunner::class)
class PrivacyCollectActivityTest {

    private fun open(): Pair<PrivacyCollectActivity, PreferenceFragmentCompat> {
        val activity = Robolectric.buildActivity(PrivacyCollectActivity::class.java).setup().get()
        // Runs posted main-thread work, so the fragment and its preferences are attached before
        // they are looked up.
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager
            .findFragmentByTag("subtitle_private_collect_tag") as PreferenceFragmentCompat
        return activity to fragment
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the target, or null.
     * Unlike the helpers in the other tests, it does not check visibility.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun smoothingSwitchTurnsOnOnceItsStatementIsAgreed() {
        val (activity, fragment) = open()
        val smoothing = fragment.findPreference<TwoStatePreference>("modal_words")!!
        assertFalse(smoothing.isChecked)

        // The click does not check the switch directly; it opens the statement dialog first.
        smoothing.performClick()
        val statement = ShadowDialog.getLatestDialog()
        assertTrue(statement.isShowing)
        // The continue label is found by its text because the dialog's button has no id to look it
        // up by.
        findText(statement.window!!.decorView, activity.getString(R.string.color_accessibility_statement_contine))!!
            .performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(SubtitlePrefDb.isSmoothSwitchOn())
        // Agreeing sets two flags, one for the switch itself and one for the statement having been
        // shown, and only then checks the preference.
        assertTrue(SubtitlePrefDb.isSmoothPrivateShow())
        assertTrue(smoothing.isChecked)
        assertFalse(statement.isShowing)
    }

    @Test
    fun experiencePlanSwitchJoinsThroughThePlanDialogAndLeavesDirectly() {
        val (_, fragment) = open()
        val plan = fragment.findPreference<TwoStatePreference>("user_user_plan_switch")!!

        plan.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(SubtitlePrefDb.isSpecialModeEnabled())
        assertTrue(plan.isChecked)

        Thread.sleep(500) // the switch ignores a second tap within 500 ms (wall clock)
        plan.performClick()
        // Leaving takes effect within the click, with no dialog and no looper pass.
        assertFalse(SubtitlePrefDb.isSpecialModeEnabled())
        assertFalse(plan.isChecked)
    }

    @Test
    fun withdrawingConsentResetsThePrivacySettingsAndClosesTheApp() {
        // consent given: the statement flag is cleared and the smoothing switch is on
        SubtitlePrefDb.setSubtitleStatementAgreed(false)
        SubtitlePrefDb.setSmoothPrivateShow(true)
        SubtitlePrefDb.setSmoothSwitch(true)
        val (activity, fragment) = open()
        val rollback = fragment.findPreference<Preference>("privacy_rollback")!!
        // The rollback row is enabled only when there is consent to withdraw.
        assertTrue(rollback.isEnabled)

        rollback.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // On this dialog it is the negative button that confirms the withdrawal.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // the cloud-status check runs on the worker pool, then resets on the main thread
        for (i in 0 until 500) {
            // Each pass delivers the main-thread work that the worker posted; 500 passes with a 10
            // ms wait allow about 5 s.
            ShadowLooper.idleMainLooper()
            if (activity.isFinishing) break
            Thread.sleep(10)
        }

        assertTrue(activity.isFinishing)
        // Withdrawing stores the flag as true again and clears both smoothing flags.
        assertTrue(SubtitlePrefDb.isSubtitleStatementAgreed())
        assertFalse(SubtitlePrefDb.isSmoothSwitchOn())
        assertFalse(SubtitlePrefDb.isSmoothPrivateShow())
        // After resetting, the screen kills its own process, and Robolectric records the kill
        // rather than carrying it out.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
