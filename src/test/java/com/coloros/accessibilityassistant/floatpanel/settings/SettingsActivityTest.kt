/*
 * Drives the float panel's settings screen under Robolectric. It changes the language and voice
 * list preferences through their dialogs, taps the subtitle switch, and checks the values stored
 * in ConfigPrefs. It then builds a second activity and checks that the new screen shows the stored
 * choices. open must idle the main looper before it looks up the fragment by tag. choose must idle
 * after both the tap and the item click, so that the dialog exists and the chosen item is handled
 * before anything is asserted.
 */
package com.coloros.accessibilityassistant.floatpanel.settings

import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.garberex.appcompat.preference.COUIListPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The float panel's settings: recognition language, reading voice, subtitles. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun choicesAreStoredAndShownAgainOnTheNextVisit() {
        val fragment = open()
        // Index 2 of the language list is expected to store languageType 2 and to show the
        // accessibility_language_ch string on the next visit, so list position, stored value and
        // entry label must stay aligned.
        choose(fragment.findPreference("accessibility_language_setting")!!, 2)
        // Index 1 of the voice list must map to voiceType 1 and to the
        // accessibility_trigger_voice_female label.
        choose(fragment.findPreference("accessibility_voice_setting")!!, 1)
        // The switch is taken to start off, so one click must leave it on for the
        // getSubtitleSwitch assertion.
        fragment.findPreference<COUISwitchPreference>("accessibility_subtitle_setting")!!.performClick()

        assertEquals(2, ConfigPrefs.languageType)
        assertEquals(1, ConfigPrefs.voiceType)
        assertTrue(ConfigPrefs.getSubtitleSwitch())

        // A second activity is built from scratch, so whatever it shows can only come from what
        // the first visit stored.
        val again = open()
        assertEquals(app.getString(R.string.accessibility_language_ch),
            again.findPreference<COUIListPreference>("accessibility_language_setting")!!.assignment)
        assertEquals(app.getString(R.string.accessibility_trigger_voice_female),
            again.findPreference<COUIListPreference>("accessibility_voice_setting")!!.assignment)
        assertTrue(again.findPreference<COUISwitchPreference>("accessibility_subtitle_setting")!!.isChecked)
    }

    private fun open(): SettingsFragment {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Idling runs any work still queued on the main looper before the fragment is looked up by
        // its tag.
        ShadowLooper.idleMainLooper()
        return activity.supportFragmentManager.findFragmentByTag("settings_fragment_tag") as SettingsFragment
    }

    /** Taps the preference and picks the entry at [index] in the list it opens. */
    private fun choose(preference: Preference, index: Int) {
        preference.performClick()
        ShadowLooper.idleMainLooper()
        // Only the most recent dialog is taken, so the list the click opened must be the last
        // dialog shown.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position and id are both set to index, as a user tap on that row would pass them. The
        // idle that follows lets the click's queued work run before the caller asserts.
        dialog.listView.performItemClick(dialog.listView, index, index.toLong())
        ShadowLooper.idleMainLooper()
    }
}
