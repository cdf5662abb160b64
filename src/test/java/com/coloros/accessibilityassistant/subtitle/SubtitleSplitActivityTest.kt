package com.coloros.accessibilityassistant.subtitle

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.media.AudioRecord
import android.net.Uri
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.coloros.accessibilityassistant.subtitle.preview.PicturePreviewActivity
import com.coloros.accessibilityassistant.subtitle.view.ScreenshotCallback
import com.coloros.translate.engine.service.TranslateService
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
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/** Job 29: split-screen subtitles show what is heard. */
@RunWith(RobolectricTestRunner::class)
class SubtitleSplitActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private var activity: SubtitleSplitActivity? = null

    @After
    fun exit() {
        activity?.exitApp()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun splitPanelShowsRecognisedSpeech() {
        hear("see you at the station")

        val split = Robolectric.buildActivity(SubtitleSplitActivity::class.java).setup().get()
        activity = split

        val line = waitFor { shownViews(split.window.decorView).firstOrNull { it.text.contains("see you at the station") } }
        assertNotNull(line)
        // Readable: the text has a size and stands out from the page.
        assertTrue(line!!.textSize > 0)
        val page = split.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground)).run { getColor(0, 0).also { recycle() } }
        assertTrue(abs(Color.luminance(line.currentTextColor) - Color.luminance(page)) > 0.4f)

        // Once the recogniser listens, a line said once shows once.
        repeating = false
        once.add("the train is late")
        assertNotNull(waitFor { count(split, "the train is late").takeIf { it > 0 } })
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1, count(split, "the train is late"))
    }

    @Test
    fun windowScreenshotShowsOnSplitPageAndOpensPreview() {
        hear("see you at the station")
        val split = Robolectric.buildActivity(SubtitleSplitActivity::class.java).setup().get()
        activity = split

        // The window's crop hands its picture to the subtitles; the split page shows it as well.
        ScreenshotCallback().onSaved(Uri.parse("content://media/external/images/media/7"), "")
        val image = waitFor { allShown(split.window.decorView).firstOrNull { it.id == R.id.image } }
        assertNotNull(image)
        image!!.performClick()
        assertEquals(PicturePreviewActivity::class.java.name, shadowOf(split).nextStartedActivity?.component?.className)
    }

    @Volatile
    private var repeating = true
    private val once = CopyOnWriteArrayList<String>()

    private fun count(split: SubtitleSplitActivity, line: String) =
        shownViews(split.window.decorView).sumOf { it.text.split(line).size - 1 }

    /** The OS binds the app's translate service; the sound heard is the speech, then silence, over and over. */
    private fun hear(speech: String) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, "android.permission.MODIFY_AUDIO_ROUTING")
        val bind = Intent("coloros.intent.action.INNER_TRANSLATE_SERVICE").setPackage(app.packageName)
        val translate = Robolectric.buildService(TranslateService::class.java, bind).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            bind, ComponentName(app, TranslateService::class.java), translate.onBind(bind)
        )
        // Each recording has its own place in the sound, so a recording an earlier test left running takes nothing from it.
        val hearings = ConcurrentHashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>()
        ShadowAudioRecord.setSourceProvider { record -> hearings.getOrPut(record) { hearing(speech) } }
    }

    /** Every tenth read is the speech while it repeats; a line said once is read once, by recordings made before it is said. */
    private fun hearing(speech: String) = object : ShadowAudioRecord.AudioRecordSource {
        var reads = 0
        var next = once.size
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            Thread.sleep(20)
            val said = if (reads++ % 10 == 3 && repeating) speech else once.getOrNull(next)?.also { next++ }
            if (said != null) {
                return said.toByteArray().also { it.copyInto(audioData, offsetInBytes) }.size
            }
            audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
            return sizeInBytes
        }
    }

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
