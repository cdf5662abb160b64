package com.coloros.accessibilityassistant

import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.coloros.accessibilityassistant.subtitle.PrivacyPolicyActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

/** Job 11: the recommend card's start button closes the card and opens the statement; agreeing starts subtitles. */
@RunWith(RobolectricTestRunner::class)
class SmartAudioCommandCardProviderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://com.coloros.accessibilityassistant.SmartAudioCommandCardProvider")

    @Test
    fun startButtonClosesCardAndOpensStatement() {
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.setupContentProvider(SmartAudioCommandCardProvider::class.java)

        app.contentResolver.call(uri, "onCardCreate", "card-1", null)
        app.contentResolver.call(uri, "onStartButton", "card-1", null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val end = shadowOf(app).broadcastIntents.last { it.action == SceneServiceProvider.SEEDING_CARD_ACTION }
        assertEquals("END", end.getStringExtra(SeedlingTool.EXTRA_FLAG))
        val notice = shadowOf(app).nextStartedActivity
        assertEquals("action.oplus.accessibilityassistant.record.usernotice", notice.action)
        assertEquals(7, notice.getIntExtra("from", 0))
        assertNotNull(notice.extras!!.getBinder("binder"))

        // One agree and the plan answer start the subtitles, with no second notice.
        Robolectric.buildActivity(PrivacyPolicyActivity::class.java, notice).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        find(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.color_accessibility_statement_contine))!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        repeat(100) { if (!SubtitleViewManager.instance.isRealShow()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } }
        assertTrue(SubtitleViewManager.instance.isRealShow())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @After
    fun closeSubtitles() {
        if (SubtitleViewManager.instance.isRealShow()) SubtitleViewManager.instance.realExitApp()
    }

    private fun find(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun startButtonOfADestroyedCardDoesNothing() {
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.setupContentProvider(SmartAudioCommandCardProvider::class.java)

        app.contentResolver.call(uri, "onCardCreate", "card-1", null)
        app.contentResolver.call(uri, "onDestroy", "card-1", null)
        app.contentResolver.call(uri, "onStartButton", "card-1", null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(emptyList<Any>(), shadowOf(app).broadcastIntents.filter { it.action == SceneServiceProvider.SEEDING_CARD_ACTION })
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
