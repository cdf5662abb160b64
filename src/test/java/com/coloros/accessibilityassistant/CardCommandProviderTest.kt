/*
 * Calls the card command provider's onStartClick through the content resolver, as the card host
 * would, then runs a second of main-looper time. It checks two effects: one intelligent event
 * marking the card exited, and the notice activity started. Answering the notice and waiting for
 * the subtitle view completes the start. Subtitles are closed at the end because the view manager
 * is a singleton.
 */
package com.coloros.accessibilityassistant

import android.net.Uri
import android.os.Looper
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.oplus.pantanal.seedling.util.SeedlingTool
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** The card's start button collapses the card and starts subtitles once the notice is agreed. */
@RunWith(RobolectricTestRunner::class)
class CardCommandProviderTest {

    @Test
    fun startClickCollapsesCardAndStartsSubtitles() {
        val app = RuntimeEnvironment.getApplication()
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.setupContentProvider(CardCommandProvider::class.java)
        // The event list is shared, so it is cleared for single() to see only this click's event.
        SeedlingTool.intelligentEvents.clear()

        app.contentResolver.call(
            Uri.parse("content://com.coloros.accessibilityassistant.CardCommandProvider"), "onStartClick", null, null
        )
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val exit = SeedlingTool.intelligentEvents.single()
        assertTrue(exit.data.getBoolean("is_exited"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals("action.oplus.accessibilityassistant.record.usernotice", started.action)

        answerNotice(started)
        idleUntil { SubtitleViewManager.instance.isRealShow() }
        assertTrue(SubtitleViewManager.instance.isRealShow())
        SubtitleViewManager.instance.realExitApp()
    }
}
