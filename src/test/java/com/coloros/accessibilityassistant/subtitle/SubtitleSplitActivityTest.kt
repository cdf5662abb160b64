package com.coloros.accessibilityassistant.subtitle

import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        hear(app, "see you at the station")

        val split = Robolectric.buildActivity(SubtitleSplitActivity::class.java).setup().get()
        activity = split

        assertNotNull(waitFor { shownTexts(split.window.decorView).firstOrNull { it.contains("see you at the station") } })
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
