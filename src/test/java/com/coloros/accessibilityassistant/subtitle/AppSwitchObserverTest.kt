package com.coloros.accessibilityassistant.subtitle

import com.coloros.accessibilityassistant.floatpanel.FloatViewManager
import com.oplus.app.OplusAppEnterInfo
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The float panel's app-switch observer stops its recognition only for the music recogniser. */
@RunWith(RobolectricTestRunner::class)
class AppSwitchObserverTest {

    private val panel = FloatViewManager.getInstance().apply { mIsRecognizing = true }

    /** The panel is one per process; later tests find it idle. */
    @After
    fun idle() {
        panel.mIsRecognizing = false
    }

    @Test
    fun anOrdinaryActivityLeavesRecognitionRunning() {
        AppSwitchObserver(false).onActivityEnter(enter("com.example.notes.NoteListActivity"))

        assertTrue(panel.mIsRecognizing)
    }

    @Test
    fun theMusicRecogniserStopsRecognition() {
        AppSwitchObserver(false).onActivityEnter(
            enter("com.coloros.directui.ui.recognizeMusic.RecognizeMusicPermissionActivity")
        )

        assertFalse(panel.mIsRecognizing)
    }

    private fun enter(activity: String) = OplusAppEnterInfo().apply { targetName = activity }
}
