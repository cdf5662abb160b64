/*
 * Opens AigcSettingsActivity with a given intent, idles the main looper, returns its
 * AigcCallSettingsFragment by tag, and then works the switches as a user would. The master switch
 * test confirms the turn-off dialog. It then checks the stored state, the switch itself and that
 * switch_aigc is disabled. The summary test stores the statement, attachment and authorisation
 * answers first. It uses idleUntil because the switch state is read on a pool thread. The search
 * test checks that a settings-search intent carrying an "_#AI" key resolves to this activity and
 * starts the about page.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.settings

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.settings.AccessibilityAboutsUsActivity
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.aiunit.toolkits.AISettings
import com.oplus.aiunit.toolkits.callback.AuthorizeCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The AI call settings screen, host of AigcCallSettingsFragment. */
@RunWith(RobolectricTestRunner::class)
class AigcSettingsActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun masterSwitchTurnsOffAfterConfirmAndDisablesTheCallSettings() {
        val fragment = open(Intent())
        val master = fragment.findPreference<COUISwitchPreference>("switch_smart_voice_disable")!!
        // The master switch starts checked, so one tap asks to turn it off.
        assertTrue(master.isChecked)

        master.performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling after the positive button lets the confirm handler update the stored pref and the
        // preferences before the asserts.
        ShadowLooper.idleMainLooper()

        assertFalse(SubtitlePrefDb.isEnableSmartVoiceSwitchOn())
        assertFalse(master.isChecked)
        // With the master switch off, the summary switch is disabled, not only unchecked.
        assertFalse(fragment.findPreference<COUISwitchPreference>("switch_aigc")!!.isEnabled)
    }

    @Test
    fun summarySwitchFollowsTapsOnceStatementsAndAuthorisationAreGiven() {
        // The flag reads true while the subtitle statement is still to be shown.
        SubtitlePrefDb.setSubtitleStatementAgreed(false)
        // The summary statement is marked answered and the attachment state starts false, so the
        // first tap turns the summary on.
        SettingUtils.setSummarySwitchStatement(true)
        SettingUtils.setAttachmentFunctionState(false)
        AISettings.startAuthorizeGuide(app, "aigc_call_summary", object : AuthorizeCallback {
            override fun onSuccess() {}
            override fun onFail(errorCode: Int) {}
        })
        val summary = open(Intent()).findPreference<COUISwitchPreference>("switch_aigc")!!
        // The initial state is read on the pool, so the test waits until the switch reads
        // unchecked before tapping.
        idleUntil { !summary.isChecked }
        assertFalse(summary.isChecked)

        summary.performClick()
        idleUntil { summary.isChecked }
        // The tap writes the attachment function state, and the switch then mirrors it.
        assertTrue(SettingUtils.getAttachmentFunctionState())
        assertTrue(summary.isChecked)

        summary.performClick()
        idleUntil { !summary.isChecked }
        assertFalse(SettingUtils.getAttachmentFunctionState())
        assertFalse(summary.isChecked)
    }

    @Test
    fun searchKeyOfTheAiSettingsPathOpensItsPage() {
        // The settings search hands over the row's key, here from the "_#AI" copy of the about row.
        val search = Intent("action.oplus.accessibilityassistant.call.settings_search")
            .setPackage(app.packageName)
            .putExtra(":settings:fragment_args_key", "abouts_us_#AI")
        // The manifest filter must route the search action, limited to this package, to
        // AigcSettingsActivity.
        assertEquals(AigcSettingsActivity::class.java.name, app.packageManager.resolveActivity(search, 0)?.activityInfo?.name)

        // Opening with the key is expected to start AccessibilityAboutsUsActivity at once from the
        // host activity.
        val activity = open(search).requireActivity()

        assertEquals(AccessibilityAboutsUsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    private fun open(intent: Intent): AigcCallSettingsFragment {
        val activity = Robolectric.buildActivity(AigcSettingsActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        // The cast fails the test if the tag holds another fragment type or no fragment at all.
        return activity.supportFragmentManager.findFragmentByTag("aigc_call_settings_fragment_tag") as AigcCallSettingsFragment
    }

    /** Runs the main looper while the switch state is read on the pool, for at most about 3 s. */
    private fun idleUntil(done: () -> Boolean) {
        // 60 rounds of 50 ms come to about 3 s of looper time. The check runs after each step, so
        // even a state that has already settled costs one step.
        repeat(60) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(10)
        }
    }
}
