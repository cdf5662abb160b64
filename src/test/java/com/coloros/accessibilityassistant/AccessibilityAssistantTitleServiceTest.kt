/*
 * Drives the quick-settings tile service under Robolectric. Each test builds a fresh service,
 * calls it, and then advances the main looper so that posted work runs before the checks. The
 * helpers chain together: click advances one second, clickOpensNotice grants overlay permission
 * and expects the notice activity, and startSubtitles answers that notice and waits for the
 * subtitle view. Subtitle state lives in the SubtitleViewManager singleton and outlives a test, so
 * the @After hook closes any subtitles still showing.
 */
package com.coloros.accessibilityassistant

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

/** The quick-settings tile shows its label; a click starts live subtitles, or closes them. */
@RunWith(RobolectricTestRunner::class)
class AccessibilityAssistantTitleServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The service is built and created for each test instance. Its onCreate has therefore run
     * before any test calls onClick or onStartListening.
     */
    private val service = Robolectric.buildService(AccessibilityAssistantTitleService::class.java).create().get()

    private fun click() {
        service.onClick()
        // Runs the main-looper tasks due within the next second. Work the click posts with a delay
        // of up to one second has run by the time click returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Click on a fresh install: the notice opens; one agree there and the plan answer start the subtitles. */
    private fun startSubtitles() {
        answerNotice(clickOpensNotice())
        idleUntil { SubtitleViewManager.instance.isRealShow() }
    }

    private fun clickOpensNotice(): Intent {
        // Overlay permission is granted first. Without it the click shows the permission dialog
        // instead, as the last test checks.
        ShadowSettings.setCanDrawOverlays(true)
        click()
        // nextStartedActivity takes the oldest recorded started intent. A later call therefore
        // sees only activities started after this one.
        val notice = shadowOf(app).nextStartedActivity
        assertEquals("action.oplus.accessibilityassistant.record.usernotice", notice.action)
        // The default 0 makes a missing from extra fail this check.
        assertEquals(6, notice.getIntExtra("from", 0))
        return notice
    }

    @After
    fun closeSubtitles() {
        // Closes the subtitles only when they show, so tests that never started them leave the
        // singleton as it is.
        if (SubtitleViewManager.instance.isRealShow()) SubtitleViewManager.instance.realExitApp()
    }

    @Test
    fun clickStartsSubtitlesOnceTheStatementIsAgreedAndTheNextClickWithoutTheNotice() {
        // The label is read from qsTile only after onStartListening has run.
        service.onStartListening()
        assertEquals(app.getString(R.string.global_aigc_settings_title), service.qsTile.label)

        startSubtitles()

        assertTrue(SubtitleViewManager.instance.isRealShow())
        // Subtitles are closed directly rather than by a tile click, so the next click has to
        // start them again.
        SubtitleViewManager.instance.realExitApp()
        click()
        // null shows that the agreement given once is kept: the second click starts subtitles
        // without opening the notice.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(SubtitleViewManager.instance.isRealShow())
    }

    @Test
    fun declinedNoticeStartsNothingAndTheNextClickAsksAgain() {
        // Runs twice. The second pass shows that a decline is not kept, because the notice opens
        // again.
        repeat(2) {
            answerNotice(clickOpensNotice(), R.string.not_agree)

            assertFalse(SubtitleViewManager.instance.isRealShow())
        }
    }

    @Test
    fun clickWhileSubtitlesShowClosesThem() {
        startSubtitles()
        // Registers the card provider and creates card combine-1 while subtitles show, so the
        // closing click runs with a card present. The card is destroyed after the check.
        Robolectric.setupContentProvider(SubtitleCardProvider::class.java)
        val cards = Uri.parse("content://com.coloros.accessibilityassistant.SubtitleCardProvider")
        app.contentResolver.call(cards, "onCardCreate", "combine-1", null)

        click()

        assertFalse(SubtitleViewManager.instance.isRealShow())
        app.contentResolver.call(cards, "onDestroy", "combine-1", null)
    }

    @Test
    fun clickWithoutOverlayPermissionAsksForItInsteadOfStarting() {
        ShadowSettings.setCanDrawOverlays(false)

        click()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Pressing the positive button and then idling the looper lets the dialog's handler start
        // the overlay-permission settings screen checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("oplus.intent.action.settings.MANAGE_APP_OVERLAY_PERMISSION", shadowOf(app).nextStartedActivity.action)
    }
}
