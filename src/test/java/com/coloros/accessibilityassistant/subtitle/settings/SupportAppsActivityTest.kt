/*
 * Tests the supported-apps list that opens from smart voice. Each entry is a preference inside the
 * "support_apps_key" category, and the list is filled asynchronously, so openSmartVoiceApps()
 * polls until at least one row exists. An installed app gets a switch that saves its state and
 * turns on the automatic smart-voice switch. An app that is not installed gets an install row that
 * opens a store page. A separate test checks that three settings screens are exported in the
 * manifest.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The supported-apps list: installed apps get a stored switch, the others an install button. */
@RunWith(RobolectricTestRunner::class)
class SupportAppsActivityTest {

    private fun openSmartVoiceApps(): Pair<SupportAppsActivity, PreferenceCategory> {
        val activity = Robolectric.buildActivity(SupportAppsActivity::class.java,
            Intent().putExtra("from", "smart_voice")).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentByTag("support_apps_tag") as PreferenceFragmentCompat
        val category = fragment.findPreference<PreferenceCategory>("support_apps_key")!!
        // the list is read on the worker pool and filled in on the main thread
        for (i in 0 until 500) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
            // The first row that appears ends the wait; the whole list is assumed to be added in a
            // single main-thread pass.
            if (category.preferenceCount > 0) break
            Thread.sleep(10)
        }
        return activity to category
    }

    /**
     * Finds the first row whose title matches exactly, and throws NoSuchElementException when none
     * does.
     */
    private fun PreferenceCategory.row(title: String): Preference =
        (0 until preferenceCount).map { getPreference(it) }.first { it.title.toString() == title }

    @Test
    fun switchingAnInstalledAppOnStoresItAndTurnsSmartVoiceOn() {
        val app = RuntimeEnvironment.getApplication()
        // Registers the package with the shadow package manager, so the activity sees it as
        // installed and its row title is the "QQ" label set here.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mobileqq"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mobileqq"
                nonLocalizedLabel = "QQ"
            }
        })
        val (_, category) = openSmartVoiceApps()

        val qq = category.row("QQ") as TwoStatePreference
        qq.performClick()

        assertTrue(qq.isChecked)
        // The check is made on the list that SmartVoiceDataManger returns, so the switch state
        // must also be saved there, not only on the preference.
        assertTrue(SmartVoiceDataManger.getSmartVoiceApps().first { it.pkgName == "com.tencent.mobileqq" }.isChecked)
        // Checking one app also turns on the overall automatic switch.
        assertTrue(SubtitlePrefDb.isAutoSmartVoiceSwitchOn())
    }

    @Test
    fun installButtonOfAMissingAppOpensTheStore() {
        val (activity, category) = openSmartVoiceApps()

        // With the package not installed, the row is titled with the resource name and tapping it
        // starts a view intent.
        category.row(activity.getString(R.string.support_app_name_qq)).performClick()

        val market = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        // The store link carries the package name as its "id" parameter.
        assertEquals("market://details?id=com.tencent.mobileqq", market.dataString)
    }

    @Test
    fun screensTheAppNeverStartsAreOpenToOutsideCallers() {
        val app = RuntimeEnvironment.getApplication()
        for (screen in listOf(SupportAppsActivity::class.java, SubtitleSettingsActivity::class.java,
            WSTechPrivacyDetailActivity::class.java)) {
            // The class's simple name is passed as the assertion message, so a failure shows which
            // screen is not exported.
            assertTrue(screen.simpleName, app.packageManager.getActivityInfo(ComponentName(app, screen), 0).exported)
        }
    }
}
