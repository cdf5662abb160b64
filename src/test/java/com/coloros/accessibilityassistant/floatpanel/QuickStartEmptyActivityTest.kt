/*
 * Sets up the activity with no intent and checks the single service it starts: the subtitle
 * action, the SubtitleService class name and the key fromPinnedShortcut.
 */
package com.coloros.accessibilityassistant.floatpanel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The pinned shortcut's activity starts the subtitle service and closes at once. */
@RunWith(RobolectricTestRunner::class)
class QuickStartEmptyActivityTest {

    @Test
    fun startsSubtitleServiceFromPinnedShortcutAndFinishes() {
        val activity = Robolectric.buildActivity(QuickStartEmptyActivity::class.java).setup().get()

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals("action.oplus.accessibilityassistant.subtitle", started.action)
        assertEquals("com.coloros.accessibilityassistant.SubtitleService", started.component?.className)
        assertEquals("fromPinnedShortcut", started.getStringExtra("key"))
        // No looper idle comes before this check, so the finish happens during setup itself.
        assertTrue(activity.isFinishing)
    }
}
