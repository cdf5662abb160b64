/*
 * Fills the shared history database, opens HistoryActivity and checks what its list shows, what it
 * deletes and what its export hands to NotesApp. Every database call goes through
 * onDatabaseThread, which runs the work on a new thread and joins it. emptyHistory runs before and
 * after each test because the rows outlive a single test. Screen state arrives asynchronously, so
 * the checks poll through waitUntil.
 */
package com.coloros.accessibilityassistant.floatpanel.history

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.coloros.accessibilityassistant.common.R as CommonR
import com.coloros.accessibilityassistant.installNotes
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.repository.local.HistoryContent
import com.coloros.accessibilityassistant.speech.R
import com.oplus.note.service.summarynote.NotesApp
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.shadows.ShadowLooper

/** The float panel's history: its pages, the clean-up of old lines, export to Notes. */
@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val now = System.currentTimeMillis()

    /**
     * Using Long.MAX_VALUE as the cut-off takes every row timed below it, which covers all the
     * times written here.
     */
    @Before
    @After
    fun emptyHistory() = onDatabaseThread { TranslateClients.getAsrConfig().deleteBefore(Long.MAX_VALUE) }

    @Test
    fun showsTheLinesNewestFirstAndExportsThemToNotes() {
        onDatabaseThread {
            // hello world is 2000 ms old with type 1 and good morning is 1000 ms old with type 0,
            // so the newer line must be listed first.
            TranslateClients.getAsrConfig().insertHistory(HistoryContent(0, now - 2000, 1, "hello world"))
            TranslateClients.getAsrConfig().insertHistory(HistoryContent(0, now - 1000, 0, "good morning"))
        }
        installNotes(app)
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()

        waitUntil("the lines") { shown(activity) == listOf("good morning", "hello world") }
        // the page's bar draws its title (the toolbar's own is see-through)
        val bar = drawnTexts(activity.findViewById(CommonR.id.appbar_layout))
        assertTrue(bar.toString(), app.getString(CommonR.string.history) in bar)
        val export = activity.findViewById<TextView>(R.id.button)
        waitUntil("the export button on screen") { export.isShown && export.width > 0 && export.height > 0 }
        assertEquals(app.getString(CommonR.string.kit_summary_save_to_note), export.text.toString())
        export.performClick()

        // single() fails unless the export wrote exactly one note.
        val note = NotesApp.textNotes.single().getAsString("content")
        // The note opens with the send label and a dash, and each line sits between newlines.
        assertTrue(note, note.startsWith(app.getString(CommonR.string.send) + "-"))
        assertTrue(note, "\ngood morning\n" in note && "\nhello world\n" in note)
        assertTrue(note, note.indexOf("good morning") < note.indexOf("hello world"))
    }

    @Test
    fun aLineLongerThanOneNoteIsExportedAsOneNote() {
        // A five-character word repeated 6000 times makes a 30000-character line.
        val long = "word ".repeat(6000)
        onDatabaseThread { TranslateClients.getAsrConfig().insertHistory(HistoryContent(0, now - 1000, 1, long)) }
        installNotes(app)
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()

        val export = activity.findViewById<TextView>(R.id.button)
        waitUntil("the line and the export button") { shown(activity).isNotEmpty() && export.isShown && export.width > 0 }
        export.performClick()

        assertTrue(long in NotesApp.textNotes.single().getAsString("content"))
    }

    @Test
    fun linesOlderThanThreeDaysAreDeletedAndTheRestKept() {
        onDatabaseThread {
            // This row is THREE_DAY plus one second old, just past the cut-off; the other row is
            // one second old.
            TranslateClients.getAsrConfig().insertHistory(HistoryContent(0, now - HistoryAdapter.THREE_DAY - 1000, 1, "last week"))
            TranslateClients.getAsrConfig().insertHistory(HistoryContent(0, now - 1000, 1, "today"))
        }
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()

        waitUntil("the lines") { shown(activity).isNotEmpty() }
        assertEquals(listOf("today"), shown(activity))
        var stored: List<String>? = null
        // getAllHistory may return null; stored then stays null and the equality check fails.
        onDatabaseThread { stored = TranslateClients.getAsrConfig().getAllHistory()?.map { it.content } }
        assertEquals(listOf("today"), stored)
    }

    @Test
    fun twentyLinesComeAtATimeAndTheNextPageWhenTheEndIsNear() {
        onDatabaseThread {
            (1..25).forEach { TranslateClients.getAsrConfig().insertHistory(HistoryContent(0, now - it * 1000L, 1, "line $it")) }
        }
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = activity.getRecyclerView()!!

        // A page is 20 rows, yet the count is 21 and later 26, so the adapter holds one item
        // beyond the loaded rows.
        waitUntil("the first page") { list.adapter!!.itemCount == 21 }
        // Position 20 is the last item, so the end is near and the remaining 5 rows load, giving
        // 25 + 1 = 26.
        list.scrollToPosition(20)
        waitUntil("the second page") { list.adapter!!.itemCount == 26 }
    }

    /** The contents of the history rows on screen, top to bottom. */
    private fun shown(activity: HistoryActivity): List<String> {
        val list = activity.getRecyclerView()!!
        // Only attached children are read, so rows scrolled off screen are left out, as are rows
        // with no content view.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.content)?.text?.toString() }
    }

    /** The texts [view] draws, less those of the see-through text views in it. */
    private fun drawnTexts(view: View): List<String> {
        // The view must already be laid out, since the bitmap needs a non-zero width and height.
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        view.draw(canvas)
        val drawn = Shadow.extract<ShadowLegacyCanvas>(canvas)
        val texts = (0 until drawn.textHistoryCount).map { drawn.getDrawnTextEvent(it).text }.toMutableList()
        // remove drops one matching entry per see-through view, so a visible copy of the same text
        // stays in the list.
        seeThrough(view).forEach { texts.remove(it.text.toString()) }
        return texts
    }

    private fun seeThrough(view: View): List<TextView> = when (view) {
        is TextView -> if (Color.alpha(view.currentTextColor) == 0) listOf(view) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { seeThrough(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Room refuses the main thread. */
    private fun onDatabaseThread(work: () -> Unit) = Thread(work).apply { start(); join() }.let { }

    /**
     * Makes up to 501 tries, each sleeping 10 ms and advancing the looper 10 ms, which is roughly
     * five seconds of real time before it fails and names what it waited for.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        for (i in 0..500) {
            if (condition()) return
            Thread.sleep(10)
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        }
        throw AssertionError("timed out waiting for $what")
    }
}
