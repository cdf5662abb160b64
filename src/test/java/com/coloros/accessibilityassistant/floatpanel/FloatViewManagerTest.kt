package com.coloros.accessibilityassistant.floatpanel

import android.Manifest
import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Rect
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.coloros.accessibilityassistant.ColorAccessibilityService
import com.coloros.accessibilityassistant.common.R as CommonR
import com.coloros.accessibilityassistant.PanelService
import com.coloros.accessibilityassistant.floatpanel.history.HistoryActivity
import com.coloros.accessibilityassistant.floatpanel.widget.FloatBallView
import com.coloros.accessibilityassistant.floatpanel.widget.FloatPanelView
import com.coloros.accessibilityassistant.floatpanel.widget.FloatRootView
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.repository.local.HistoryContent
import com.coloros.accessibilityassistant.speech.R
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.accessibilityassistant.utils.ThreadResources
import com.coloros.translate.engine.service.TranslateService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.ConcurrentLinkedQueue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityButtonController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The float panel, opened by PanelService's action or the accessibility button, on a device
 * whose microphone hears "hello world" and then "good night", and a phone call "on the call", then silence.
 */
@RunWith(RobolectricTestRunner::class)
class FloatViewManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUpDevice() {
        ConfigPrefs.statementType = false
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // this app's accessibility service is on, as its manifest entry and config describe it
        shadowOf(app.getSystemService(AccessibilityManager::class.java)).setEnabledAccessibilityServiceList(listOf(accessibilityServiceInfo()))
        // the network reaches the internet
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // the panel's bind reaches the app's own translate service, as the system would bind it
        val bind = Intent("coloros.intent.action.INNER_TRANSLATE_SERVICE").setPackage(app.packageName)
        val translateService = Robolectric.buildService(TranslateService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            bind, ComponentName(app, TranslateService::class.java), translateService.onBind(bind))
        // the microphone hears one phrase, a call another; each recording hears it once, so one an earlier test left running takes nothing
        val speakers = ConcurrentHashMap<AudioRecord, Speaker>()
        ShadowAudioRecord.setSourceProvider { record ->
            speakers.getOrPut(record) { if (record.audioSource == MediaRecorder.AudioSource.VOICE_CALL) Speaker("on the call") else Speaker("hello world", "good night") }
        }
    }

    @After
    fun releasePanel() {
        // the manager is one per process: release it as the accessibility service's end does
        FloatViewManager.getInstance().scheduleRelease()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        PanelService.setPanelShowing(false)
        // the history is one database per process too: drop the lines stored, after those still queued
        val emptied = CountDownLatch(1)
        ThreadResources.getWorkHandler().post {
            TranslateClients.getAsrConfig().deleteBefore(Long.MAX_VALUE)
            emptied.countDown()
        }
        assertTrue(emptied.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun panelActionShowsThePanelWithTheSpeechItHears() {
        Robolectric.buildService(PanelService::class.java, Intent("com.coloros.accessibilityassistant.panel"))
            .create().startCommand(0, 1)

        // each phrase the voice detector closed keeps its own row, and the closed one goes to history
        waitUntil("both phrases in the panel") { shownTranscript() == listOf("hello world", "good night") }
        waitUntil("the closed phrase in history") { history().any { it.type == 1 && it.content == "hello world" } }
        assertTrue(panel().isShown)
        assertEquals(app.getString(R.string.reading_stop), control(R.id.control_panel_lav).contentDescription)
        assertCanBeSeenAndTapped(control(R.id.panel_title), tapped = false)
        assertTrue((control(R.id.panel_title) as TextView).text.isNotBlank())
        listOf(R.id.title_history, R.id.title_setting, R.id.control_icon, R.id.control_recognize_mode, R.id.control_panel_lav)
            .forEach { assertCanBeSeenAndTapped(control(it)) }
        // the sound source it starts on is named before any switch
        assertEquals(app.getString(R.string.recognize_microphone_sound), (control(R.id.control_recognize_mode) as TextView).text.toString())
        // online, the panel starts without a dialog or notice
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(!ShadowToast.showedToast(app.getString(CommonR.string.no_network)))
    }

    @Test
    fun offlineThePanelStartsWithTheNoNetworkNotice() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        Robolectric.buildService(PanelService::class.java, Intent("com.coloros.accessibilityassistant.panel"))
            .create().startCommand(0, 1)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)

        assertTrue(ShadowToast.showedToast(app.getString(CommonR.string.no_network)))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun typedTextGoesToTheSpeechEngineAndIntoHistory() {
        // the device's decoder: each piece of speech handed to the player counts as 50 ms of audio
        val played = CopyOnWriteArrayList<DataSource>()
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(50, 0) }
        showPanel()
        (control(R.id.reading_content) as EditText).setText("good morning")
        control(R.id.reading_aloud).performClick()

        waitUntil("the speech server's audio played") { played.isNotEmpty() }
        // the engine reports the end of speaking and recognition resumes
        waitUntil("recognition resumed after speaking") {
            control(R.id.control_panel_lav).contentDescription == app.getString(R.string.reading_stop)
        }
        assertTrue("good morning" in transcript())
        waitUntil("the sent line in history") {
            history().any { it.type == 0 && it.content == "good morning" }
        }
    }

    @Test
    fun recognitionPausesAndResumesFromItsControl() {
        showPanel()
        val toggle = control(R.id.control_panel_lav)

        toggle.performClick()
        assertEquals(app.getString(R.string.receive), toggle.contentDescription)
        waitOutTapDebounce()
        toggle.performClick()
        assertEquals(app.getString(R.string.reading_stop), toggle.contentDescription)
    }

    @Test
    fun callSoundIsRecognizedInCallModeAndOnlyTheMicrophoneTakesTypedText() {
        showPanel()

        assertEquals(app.getString(R.string.recognize_system_sound) to false, nextSoundSource())
        assertEquals(app.getString(R.string.recognize_system_call_sound) to false, nextSoundSource())
        // a switch leaves recognition paused: resume it on the call's audio
        waitOutTapDebounce()
        control(R.id.control_panel_lav).performClick()
        waitUntil("the call's words") { "on the call" in transcript() }
        assertEquals(app.getString(R.string.recognize_microphone_sound) to true, nextSoundSource())
        assertCanBeSeenAndTapped(control(R.id.reading_content))
        assertCanBeSeenAndTapped(control(R.id.reading_aloud))
    }

    @Test
    fun historyButtonShrinksThePanelToTheBallAndOpensHistory() {
        showPanel()
        control(R.id.title_history).performClick()
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS)

        assertTrue(find(root()) { it is FloatBallView }!!.isShown)
        assertTrue(!panel().isShown)
        // the ball draws its animation
        val ball = root().findViewById<LottieAnimationView>(R.id.ball_btn_lav)
        waitUntil("the ball's animation") { ball.composition?.layers?.isNotEmpty() == true }
        assertTrue(ball.isShown && ball.drawable.intrinsicWidth > 0)
        assertEquals(HistoryActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun accessibilityButtonOpensAndClosesThePanel() {
        // the service's config asks the system for the accessibility button
        assertTrue(accessibilityServiceInfo().flags and AccessibilityServiceInfo.FLAG_REQUEST_ACCESSIBILITY_BUTTON != 0)
        val service = Robolectric.buildService(ColorAccessibilityService::class.java).create().get()
        ReflectionHelpers.callInstanceMethod<Any>(service, "onServiceConnected")
        val button = Shadow.extract<ShadowAccessibilityButtonController>(service.accessibilityButtonController)

        button.performAccessibilityButtonClick()
        waitUntil("the panel") { "hello world" in transcript() }
        assertNull(ShadowDialog.getLatestDialog())
        waitOutTapDebounce()
        button.performAccessibilityButtonClick()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)

        assertNull(windows().firstOrNull { it is FloatRootView })
        assertEquals(PanelService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun withoutOverlayPermissionThePanelAsksForItInstead() {
        ShadowSettings.setCanDrawOverlays(false)
        Robolectric.buildService(PanelService::class.java, Intent("com.coloros.accessibilityassistant.panel"))
            .create().startCommand(0, 1)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)

        assertNull(windows().firstOrNull { it is FloatRootView })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(android.R.id.button1).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("oplus.intent.action.settings.MANAGE_APP_OVERLAY_PERMISSION", shadowOf(app).nextStartedActivity.action)
    }

    private fun showPanel() {
        Robolectric.buildService(PanelService::class.java, Intent("com.coloros.accessibilityassistant.panel"))
            .create().startCommand(0, 1)
        waitUntil("the panel recognizing") { "hello world" in transcript() }
    }

    /** Taps the sound-source control; gives the source's label and whether the text input shows. */
    private fun nextSoundSource(): Pair<String, Boolean> {
        waitOutTapDebounce()
        control(R.id.control_icon).performClick()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        return (control(R.id.control_recognize_mode) as TextView).text.toString() to control(R.id.panel_reading).isShown
    }

    /** Taps within 500 ms of the last one are dropped, timed on the real clock. */
    private fun waitOutTapDebounce() = Thread.sleep(510)

    private fun windows(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    private fun root(): View = windows().first { it is FloatRootView }

    private fun panel(): View = find(root()) { it is FloatPanelView }!!

    private fun control(id: Int): View = root().findViewById(id)

    /** The installed service as the system reads it: its manifest entry with the config its meta-data names. */
    private fun accessibilityServiceInfo(): AccessibilityServiceInfo {
        val bind = Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.packageName)
        val resolved = app.packageManager.queryIntentServices(bind, PackageManager.GET_META_DATA).single()
        return ReflectionHelpers.callConstructor(AccessibilityServiceInfo::class.java,
            ClassParameter.from(ResolveInfo::class.java, resolved), ClassParameter.from(Context::class.java, app))
    }

    /** Shown (an image with something drawn and a description), wholly inside the panel's window, and (when [tapped]) taking taps. */
    private fun assertCanBeSeenAndTapped(view: View, tapped: Boolean = true) {
        val name = app.resources.getResourceEntryName(view.id)
        // the panel grows in from its centre: wait until it has its full size
        waitUntil("$name wholly shown in the panel") {
            val bounds = Rect()
            view.isShown && view.getGlobalVisibleRect(bounds) && bounds.width() == view.width && bounds.height() == view.height &&
                !bounds.isEmpty && Rect(0, 0, root().width, root().height).contains(bounds)
        }
        assertTrue(name, (view as? ImageView)?.drawable != null || view !is ImageView)
        assertTrue(name, !view.contentDescription.isNullOrBlank() || view !is ImageView)
        assertTrue(name, !tapped || view.hasOnClickListeners() || view is EditText)
    }

    /** The rows of the panel's list that show, top to bottom. */
    private fun shownTranscript(): List<String> =
        transcript(onlyShown = true).filter { it.isNotBlank() }

    private fun transcript(onlyShown: Boolean = false): List<String> =
        windows().firstOrNull { it is FloatRootView }?.findViewById<View>(R.id.trans_contents_view)?.let { texts(it, onlyShown) } ?: emptyList()

    private fun texts(view: View, onlyShown: Boolean): List<String> = when {
        onlyShown && (!view.isShown || view.width == 0 || view.height == 0) -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), onlyShown) }
        else -> emptyList()
    }

    private fun find(view: View, match: (View) -> Boolean): View? =
        if (match(view)) view else (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), match) }
        }

    /** Room refuses the main thread, so history is read on a thread of its own. */
    private fun history(): List<HistoryContent> {
        var rows: List<HistoryContent>? = null
        Thread { rows = TranslateClients.getAsrConfig().getAllHistory() }.apply { start(); join() }
        return rows.orEmpty()
    }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        for (i in 0..500) {
            if (condition()) return
            Thread.sleep(10)
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** A sound source that says each of [phrases] once (as text, which the ASR stand-in hears as such), then is silent. */
    private class Speaker(vararg phrases: String) : ShadowAudioRecord.AudioRecordSource {
        private val toSay = ConcurrentLinkedQueue(phrases.toList())

        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            Thread.sleep(10)
            val phrase = toSay.poll()
            if (phrase != null) {
                val bytes = phrase.toByteArray()
                System.arraycopy(bytes, 0, audioData, offsetInBytes, bytes.size)
                return bytes.size
            }
            audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
            return sizeInBytes
        }
    }
}
