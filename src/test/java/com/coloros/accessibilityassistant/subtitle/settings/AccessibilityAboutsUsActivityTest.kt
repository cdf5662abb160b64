/*
 * Opens four information screens under Robolectric and checks what each one shows: the about page,
 * the open-source statement it links to, the experience plan page and the supported-apps list.
 * Visible text is gathered by walking the decor view with texts(). The open-source statement is
 * compared with an asset file. The supported-apps list is loaded on a worker pool and shown on the
 * main thread, so that check polls instead of idling once.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.coloros.accessibilityassistant.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The about page (and the open-source statement it opens), the experience plan page and the
 * supported-apps page open and show their content.
 */
@RunWith(RobolectricTestRunner::class)
class AccessibilityAboutsUsActivityTest {

    /**
     * Depth-first walk that collects the text of each shown TextView. A subtree that is not shown
     * is skipped whole, so a string inside a GONE or INVISIBLE parent never counts as displayed.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shown(activity: Activity) = texts(activity.window.decorView)

    @Test
    fun eachInfoScreenOpensAndShowsItsContent() {
        val about = Robolectric.buildActivity(AccessibilityAboutsUsActivity::class.java).setup().get()
        // Runs the delayed main-thread tasks as well, so preference rows that are posted after
        // setup are in the tree.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        assertTrue(shown(about).contains(about.getString(R.string.global_aigc_settings_title)))
        assertTrue(shown(about).contains(about.getString(R.string.open_source_statement)))
        // the supported-region entry is only for the builds that have the feature switched off
        assertFalse(shown(about).contains(about.getString(R.string.supported_region)))

        // The about preferences live in a fragment under the tag "abouts_us_tag"; its
        // "open_source" row starts the statement screen.
        val aboutList = about.supportFragmentManager.findFragmentByTag("abouts_us_tag") as PreferenceFragmentCompat
        aboutList.findPreference<Preference>("open_source")!!.performClick()
        val openSource = shadowOf(about).nextStartedActivity
        assertEquals(OpenSourceStatementActivity::class.java.name, openSource.component?.className)
        val statement = Robolectric.buildActivity(OpenSourceStatementActivity::class.java, openSource).setup().get()
        // The statement screen must show this asset's text exactly as stored.
        val licence = about.assets.open("written-offer-version-license.txt").bufferedReader().readText()
        assertEquals(licence, statement.findViewById<TextView>(R.id.ep_open_source_content).text.toString())

        val plan = Robolectric.buildActivity(ExperiencePlanSettingsActivity::class.java).setup().get()
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        // The plan page must show the detail text.
        assertTrue(shown(plan).contains(plan.getString(R.string.eip_detail2_v1)))

        val apps = Robolectric.buildActivity(SupportAppsActivity::class.java,
            Intent().putExtra("from", "smart_voice")).setup().get()
        // the list is read on the worker pool and shown on the main thread
        for (i in 0 until 500) {
            // Each loop pass runs the main-thread tasks that the worker posted, then waits 10 ms;
            // 500 passes allow about 5 s before the final assertions fail.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
            if (shown(apps).contains(apps.getString(R.string.support_app_name_qq))) break
            Thread.sleep(10)
        }
        assertTrue(shown(apps).contains(apps.getString(R.string.support_app_name_qq)))
        // The install label appears because the QQ entry in the list is not installed in the test
        // environment.
        assertTrue(shown(apps).contains(apps.getString(R.string.install)))
    }
}
