package com.coloros.accessibilityassistant.subtitle

import android.content.Intent
import android.net.Uri
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.coloros.accessibilityassistant.AccessibilityAssistantTitleService
import com.coloros.accessibilityassistant.Sound
import com.coloros.accessibilityassistant.SubtitleCardProvider
import com.coloros.accessibilityassistant.answerNotice
import com.coloros.accessibilityassistant.idleUntil
import com.coloros.accessibilityassistant.hear
import com.coloros.accessibilityassistant.installNotes
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.subtitle.note.SubtitleNoteSaver
import com.coloros.accessibilityassistant.subtitle.preview.PicturePreviewActivity
import com.coloros.accessibilityassistant.subtitle.splitscreen.SplitScreenPanelView
import com.coloros.accessibilityassistant.subtitle.view.ScreenshotCallback
import com.coloros.accessibilityassistant.subtitle.view.SubTitleFluidView
import com.oplus.note.service.summarynote.NotesApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/** Split-screen subtitles show what is heard. */
@RunWith(RobolectricTestRunner::class)
class SubtitleSplitActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private var activity: SubtitleSplitActivity? = null

    @After
    fun exit() {
        activity?.exitApp()
        if (SubtitleViewManager.instance.isRealShow()) SubtitleViewManager.instance.realExitApp()
        app.contentResolver.call(cards, "onDestroy", "split-1", null)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun splitPanelShowsRecognisedSpeech() {
        val split = openFromWindow("see you at the station")

        val line = waitFor { shownViews(split.window.decorView).firstOrNull { it.text.contains("see you at the station") } }
        assertNotNull(line)
        // Readable: the text has a size and stands out from the page.
        assertTrue(line!!.textSize > 0)
        val page = split.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground)).run { getColor(0, 0).also { recycle() } }
        assertTrue(abs(Color.luminance(line.currentTextColor) - Color.luminance(page)) > 0.4f)

        // Once the recogniser listens, a line said once shows once.
        sound.repeating = false
        sound.once.add("the train is late")
        assertNotNull(waitFor { count(split, "the train is late").takeIf { it > 0 } })
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1, count(split, "the train is late"))
    }

    @Test
    fun windowScreenshotShowsOnSplitPageAndOpensPreview() {
        val split = openFromWindow("see you at the station")

        // The window's crop hands its picture to the subtitles; the split page shows it as well.
        ScreenshotCallback().onSaved(Uri.parse("content://media/external/images/media/7"), "")
        val image = waitFor { allShown(split.window.decorView).firstOrNull { it.id == R.id.image } }
        assertNotNull(image)
        image!!.performClick()
        assertEquals(PicturePreviewActivity::class.java.name, shadowOf(split).nextStartedActivity?.component?.className)
    }

    @Test
    fun savingTheSubtitlesToANoteTellsThePage() {
        installNotes(app)
        val split = openFromWindow("see you at the station")
        assertNotNull(waitFor { shownViews(split.window.decorView).firstOrNull { it.text.contains("see you at the station") } })

        // The page's lines are saved as the exit dialog saves them; told of the save, the page leaves out the status bar space.
        SubtitleNoteSaver(SubtitleEngine.getSubtitleItems().first.toList()).saveToNote(split)
        val statusBar = (allShown(split.window.decorView).first { it is SplitScreenPanelView } as SplitScreenPanelView).mStatusBarLay
        assertNotNull(waitFor { NotesApp.textNotes.firstOrNull()?.getAsString("content")?.takeIf { "see you at the station" in it } })
        assertNotNull(waitFor { statusBar.takeIf { it.visibility == View.GONE } })
    }

    @Test
    fun aLongSubtitleIsSavedAsOneNote() {
        installNotes(app)
        Robolectric.setupContentProvider(SubtitleCardProvider::class.java, cards.authority)
        // One subtitle longer than a note part (29000 characters) opens the first part itself.
        val long = SubtitleItem(emptyList<Any>()).apply { text = "see you at the station ".repeat(1400); updateRows() }

        SubtitleNoteSaver(listOf(long)).saveToNote(app)

        assertNotNull(waitFor { NotesApp.textNotes.firstOrNull { "see you at the station" in it.getAsString("content") } })
        assertEquals(1, NotesApp.textNotes.size)
    }

    private var sound = Sound("")
    private val cards = Uri.parse("content://com.coloros.accessibilityassistant.SubtitleCardProvider")

    /** A fresh install: the tile's notice agreed once starts the subtitles; the window's split button opens the page beside the app in front. */
    private fun openFromWindow(speech: String): SubtitleSplitActivity {
        sound = hear(app, speech)
        Robolectric.setupContentProvider(SubtitleCardProvider::class.java, cards.authority)
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.buildService(AccessibilityAssistantTitleService::class.java).create().get().onClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        answerNotice(shadowOf(app).nextStartedActivity)
        idleUntil { SubtitleViewManager.instance.isRealShow() }
        // The card host creates the card the tile asked for; its subtitle button opens the window.
        app.contentResolver.call(cards, "onCardCreate", "split-1", null)
        app.contentResolver.call(cards, "onSubtitleClick", null, Bundle().apply { putString("service_id", "split-1") })
        // A first start asks for the spoken language; the one offered is kept.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val window = waitFor { GlobalSubtitleServiceProxy.instance.viewManager.subtitleView as? SubTitleFluidView }!!
        assertNotNull(waitFor { shownViews(window).firstOrNull { it.text.contains(speech) } })
        window.requireViewById<View>(R.id.splitBtn).apply { assertTrue(isShown) }.performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(SubtitleSplitActivity::class.java.name, page.component?.className)
        assertTrue(page.flags and Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT != 0)
        return Robolectric.buildActivity(SubtitleSplitActivity::class.java, page).setup().get().also { activity = it }
    }

    private fun count(split: SubtitleSplitActivity, line: String) =
        shownViews(split.window.decorView).sumOf { it.text.split(line).size - 1 }

    private fun shownViews(view: View): List<TextView> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { shownViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun allShown(view: View): List<View> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { allShown(view.getChildAt(it)) }
        else -> listOf(view)
    }

    /** Up to 20 s of wall clock: the recorder and recogniser run on their own threads, slower on a busy machine. */
    private fun <T> waitFor(value: () -> T?): T? {
        repeat(800) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            value()?.let { return it }
            Thread.sleep(25)
        }
        return null
    }
}
