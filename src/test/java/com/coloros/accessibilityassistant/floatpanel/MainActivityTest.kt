/*
 * Runs the launcher activity under three entry conditions and checks where it sends the user. A
 * MAIN intent starts the panel service. An intent without that action opens the accessibility
 * settings page when the service is off, and the statement dialog when it is on. Each test ends
 * with the activity finishing.
 */
package com.coloros.accessibilityassistant.floatpanel

import android.app.Activity
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import com.coloros.accessibilityassistant.ColorAccessibilityService
import com.coloros.accessibilityassistant.PanelService
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import java.util.concurrent.TimeUnit
import org.junit.After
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
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The launcher screen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun releasePanel() {
        // The manager is one per process, so a panel shown by one test must be released before the
        // next test starts; idling 200 ms lets the release run.
        FloatViewManager.getInstance().scheduleRelease()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
    }

    @Test
    fun launcherIconStartsThePanelServiceAndCloses() {
        // setup runs the whole create-start-resume cycle, so both the service start and the finish
        // happen within it.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()

        val started = shadowOf(app).nextStartedService
        assertEquals("com.coloros.accessibilityassistant.panel", started.action)
        assertEquals(PanelService::class.java.name, started.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withTheAccessibilityServiceOffItOpensItsSettingsPage() {
        // No enabled service list is set in this test, so this app's service is not among the
        // enabled ones.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent().setPackage(app.packageName)).setup().get()

        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", request.intent.action)
        assertEquals(ComponentName(app, ColorAccessibilityService::class.java).flattenToString(),
            request.intent.getStringExtra(":settings:fragment_args_key"))
        // back from settings with the service still off: the screen ends without the statement
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        // A canceled result leaves statementType true, the unconfirmed state that agreeing to the
        // statement sets to false below.
        assertTrue(activity.isFinishing)
        assertTrue(ConfigPrefs.statementType)
    }

    @Test
    fun agreeingToTheStatementConfirmsItAndShowsThePanel() {
        val info = AccessibilityServiceInfo()
        // setComponentName is reached by reflection. The info carries only this app's component,
        // which is enough here for the service to count as enabled.
        ReflectionHelpers.callInstanceMethod<Any>(info, "setComponentName",
            ClassParameter.from(ComponentName::class.java, ComponentName(app, ColorAccessibilityService::class.java)))
        shadowOf(app.getSystemService(AccessibilityManager::class.java)).setEnabledAccessibilityServiceList(listOf(info))
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent().setPackage(app.packageName)).setup().get()

        val statement = ShadowDialog.getLatestDialog()
        assertTrue(statement.isShowing)
        // The continue button is found by its exact label, searched for anywhere in the dialog's
        // view tree.
        find(statement.window!!.decorView, app.getString(R.string.color_accessibility_statement_contine))!!.performClick()
        // 400 ms of looper time lets the panel show after the tap.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)

        assertFalse(ConfigPrefs.statementType)
        assertTrue(FloatViewManager.getInstance().mFloatViewShow)
        assertTrue(activity.isFinishing)
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals text, or null when
     * none does.
     */
    private fun find(view: View, text: String): View? =
        if (view is TextView && view.text.toString() == text) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), text) } }
}
