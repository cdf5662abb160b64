package com.coloros.accessibilityassistant

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

/** Job 2: the quick-settings tile shows its label and a click starts live subtitles. */
@RunWith(RobolectricTestRunner::class)
class AccessibilityAssistantTitleServiceTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun click() {
        val service = Robolectric.buildService(AccessibilityAssistantTitleService::class.java).create().get()
        service.onStartListening()
        assertEquals(app.getString(R.string.global_aigc_settings_title), service.qsTile.label)
        service.onClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun clickOnFreshInstallOpensTheStatementBeforeSubtitles() {
        ShadowSettings.setCanDrawOverlays(true)

        click()

        val started = shadowOf(app).nextStartedActivity
        assertEquals("action.oplus.accessibilityassistant.record.usernotice", started.action)
        assertEquals(6, started.getIntExtra("from", 0))
    }

    @Test
    fun clickWithoutOverlayPermissionAsksForItInsteadOfStarting() {
        ShadowSettings.setCanDrawOverlays(false)

        click()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("oplus.intent.action.settings.MANAGE_APP_OVERLAY_PERMISSION", shadowOf(app).nextStartedActivity.action)
    }
}
