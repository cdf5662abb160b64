/*
 * Checks that launch starts the activity from the application with a new, cleared task, and that
 * the activity closes itself shortly after setup.
 */
package com.coloros.accessibilityassistant.floatpanel

import android.content.Intent
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The transparent screen that brings the app to the front for the panel, then goes. */
@RunWith(RobolectricTestRunner::class)
class ForegroundActivityTest {

    @Test
    fun launchBringsTheAppForwardInItsOwnTaskAndClosesRightAfter() {
        ForegroundActivity.launch()

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ForegroundActivity::class.java.name, intent.component?.className)
        // The whole flags value is compared, so any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        val activity = Robolectric.buildActivity(ForegroundActivity::class.java, intent).setup().get()
        assertFalse(activity.isFinishing)
        // Finishing does not happen at once: it happens only after up to 100 ms of queued
        // main-looper work has run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertTrue(activity.isFinishing)
    }
}
