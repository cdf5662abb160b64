package com.coloros.accessibilityassistant.subtitle

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.coloros.translate.engine.service.TranslateService
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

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

        assertNotNull(waitFor { shownTexts(split.window.decorView).firstOrNull { it.contains("see you at the station") } })
    }

    /** The OS binds the app's translate service; the sound heard is the speech, then silence, over and over. */
    private fun hear(speech: String) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, "android.permission.MODIFY_AUDIO_ROUTING")
        val bind = Intent("coloros.intent.action.INNER_TRANSLATE_SERVICE").setPackage(app.packageName)
        val translate = Robolectric.buildService(TranslateService::class.java, bind).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            bind, ComponentName(app, TranslateService::class.java), translate.onBind(bind)
        )
        var reads = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(20)
                if (reads++ % 10 == 3) {
                    return speech.toByteArray().also { it.copyInto(audioData, offsetInBytes) }.size
                }
                audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
                return sizeInBytes
            }
        })
    }

    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T> waitFor(value: () -> T?): T? {
        repeat(200) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            value()?.let { return it }
            Thread.sleep(25)
        }
        return null
    }
}
