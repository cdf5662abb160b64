/*
 * Drives SmartAudioCommandCardProvider through content-resolver calls, as the card host would make
 * them, and checks what the app sends out: a broadcast that ends the card and an activity that
 * shows the user notice. The card id passed as each call's arg ties the call to a card made by
 * onCardCreate. The second test shows that a destroyed id gets no broadcast and no activity. The
 * main looper is idled after the calls because the end broadcast and the notice are checked only
 * after posted work has run. An @After hook closes subtitles that are still showing.
 */
package com.coloros.accessibilityassistant

import android.net.Uri
import android.os.Looper
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.oplus.pantanal.seedling.util.SeedlingTool
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** The recommend card's start button closes the card and opens the statement; agreeing starts subtitles. */
@RunWith(RobolectricTestRunner::class)
class SmartAudioCommandCardProviderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://com.coloros.accessibilityassistant.SmartAudioCommandCardProvider")

    @Test
    fun startButtonClosesCardAndOpensStatement() {
        // The overlay permission is granted before the provider is set up, so the start path runs
        // as it would on a device that allows drawing over other apps.
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.setupContentProvider(SmartAudioCommandCardProvider::class.java)

        app.contentResolver.call(uri, "onCardCreate", "card-1", null)
        app.contentResolver.call(uri, "onStartButton", "card-1", null)
        // One second of virtual main-looper time lets posted work run before the broadcast and
        // activity are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Takes the last broadcast with the card action, so an earlier one of the same action
        // cannot satisfy the END check.
        val end = shadowOf(app).broadcastIntents.last { it.action == SceneServiceProvider.SEEDING_CARD_ACTION }
        assertEquals("END", end.getStringExtra(SeedlingTool.EXTRA_FLAG))
        val notice = shadowOf(app).nextStartedActivity
        assertEquals("action.oplus.accessibilityassistant.record.usernotice", notice.action)
        // The notice must carry a "from" of 7 and a binder extra, and answerNotice replies through
        // that binder.
        assertEquals(7, notice.getIntExtra("from", 0))
        assertNotNull(notice.extras!!.getBinder("binder"))

        // One agree and the plan answer start the subtitles, with no second notice.
        answerNotice(notice)
        // Subtitles start asynchronously after the answer, so the test polls until the window
        // really shows before asserting.
        idleUntil { SubtitleViewManager.instance.isRealShow() }
        assertTrue(SubtitleViewManager.instance.isRealShow())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @After
    fun closeSubtitles() {
        // SubtitleViewManager.instance is a process-wide singleton, so a window left showing would
        // carry into later tests in the same run.
        if (SubtitleViewManager.instance.isRealShow()) SubtitleViewManager.instance.realExitApp()
    }

    @Test
    fun startButtonOfADestroyedCardDoesNothing() {
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.setupContentProvider(SmartAudioCommandCardProvider::class.java)

        app.contentResolver.call(uri, "onCardCreate", "card-1", null)
        // onDestroy between create and start makes card-1 unknown to the provider, so
        // onStartButton must be ignored.
        app.contentResolver.call(uri, "onDestroy", "card-1", null)
        app.contentResolver.call(uri, "onStartButton", "card-1", null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Only broadcasts with the card action count here; other broadcasts are allowed.
        assertEquals(emptyList<Any>(), shadowOf(app).broadcastIntents.filter { it.action == SceneServiceProvider.SEEDING_CARD_ACTION })
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
