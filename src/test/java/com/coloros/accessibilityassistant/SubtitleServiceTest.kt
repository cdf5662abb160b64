/*
 * Starts SubtitleService as the system and the card host do, and checks the live subtitle window
 * end to end: card creation and clicks, speech from hear(), the language dialog, touch resizing,
 * pin and retry, and closing from the card or the tile. Most tests first call
 * agreeToStatementsAndHear and then startService, which sleeps 500 ms of wall clock so that a
 * start is not dropped. Recording and recognition run on their own threads, so waitFor alternates
 * main-looper idling with real sleeps until a view or state appears. Manager singletons outlive a
 * test, so @Before and @After reset them and end the created card.
 */
package com.coloros.accessibilityassistant

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.R as SubtitleR
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.GlobalSubtitleServiceProxy
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.subtitle.language.SupportLanguageManager
import com.coloros.accessibilityassistant.subtitle.view.SubTitleFluidView
import com.coloros.accessibilityassistant.subtitle.view.ScreenshotCallback
import com.oplus.aiunit.toolkits.AISettings
import com.oplus.aiunit.toolkits.callback.AuthorizeCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Live subtitles started through SubtitleService's actions. */
@RunWith(RobolectricTestRunner::class)
class SubtitleServiceTest {

    private val app = RuntimeEnvironment.getApplication()

    /** What earlier tests in this process may leave: a statement still waiting, subtitles still showing. */
    @Before
    fun startAsAFreshProcess() {
        SubtitleEnterProxyManager.instance.releaseOverlayDialog()
        if (SubtitleViewManager.instance.isRealShow()) SubtitleViewManager.instance.realExitApp()
    }

    /** The card the host created, ended by the host once the test is over. */
    private var cardId: String? = null

    @After
    fun exitSubtitles() {
        // Here realExitApp is called unconditionally. The card is then ended through the same
        // provider call the host uses, and a final idle runs whatever those two steps posted.
        SubtitleViewManager.instance.realExitApp()
        cardId?.let { app.contentResolver.call(Uri.parse("content://$CARD_AUTHORITY"), "onDestroy", it, null) }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun startShowsSubtitleWindowWithRecognisedSpeech() {
        agreeToStatementsAndHear("good morning everyone")
        // Registered under CARD_AUTHORITY so that createCard's call and the @After onDestroy reach
        // this provider.
        Robolectric.setupContentProvider(SubtitleCardProvider::class.java, CARD_AUTHORITY)

        // With target "subtitle", creating the card is enough to open the window;
        // startFromCardClick starts without a target and then sends a subtitle click.
        startService(Intent(ACTION).putExtra("target", "subtitle"))
        // The card host creates the card the app asked for; its target opens the subtitles.
        createCard("card-1")

        // The safe cast yields null until the view manager holds a SubTitleFluidView, so waitFor
        // keeps polling.
        val window = waitFor { GlobalSubtitleServiceProxy.instance.viewManager.subtitleView as? SubTitleFluidView }
        assertTrue(window.isAttachedToWindow)
        // The repeating speech from hear() must reach the window as recognised text; shownTexts
        // reads only visible TextViews.
        assertNotNull(waitFor { shownTexts(window).firstOrNull { it.contains("good morning everyone") } })

        // Once the recogniser listens, each line said once shows once.
        sayOnce(window, "see you at the station")
        sayOnce(window, "the train is late")
        // The crop's picture joins the lines in the window.
        ScreenshotCallback().onSaved(Uri.parse("content://media/external/images/media/7"), "")
        assertNotNull(waitFor { window.findViewById<View>(SubtitleR.id.image)?.takeIf { it.isShown } })
        // Dragging the lower left corner down makes the window taller.
        val before = window.height
        // Touches at x 2 and y height minus 2, just inside the lower-left corner, moves 10 px down
        // and releases there. For a height of 600, the events land at y 598, 608 and 608.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 10f, MotionEvent.ACTION_UP to 10f).forEach { (action, d) ->
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2f, before - 2f + d, 0))
        }
        // One second of looper time lets the resize take effect before the heights are compared.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(window.height > before)
        // Pin and retry come back, and the window goes on.
        window.requireViewById<View>(SubtitleR.id.pin_btn).performClick()
        // The retry button is looked up inside the auto_text view; requireViewById throws if
        // either view is missing, which fails the test at this line.
        window.requireViewById<View>(SubtitleR.id.auto_text).requireViewById<View>(SubtitleR.id.tvFailTry).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val shown = waitFor { GlobalSubtitleServiceProxy.instance.viewManager.subtitleView as? SubTitleFluidView }
        assertTrue(shown.isAttachedToWindow)
        // After pin and retry, the line said once still shows exactly once, so neither step
        // repeats text already shown.
        assertEquals(1, countShown(shown, "the train is late"))
    }

    @Test
    fun cardClickStartsSubtitlesAndASecondClickStopsThemAfterAsking() {
        val window = startFromCardClick("card-3")

        // Waits 500 ms of wall clock so the second click is not dropped as too close to the first.
        Thread.sleep(500)
        app.contentResolver.call(Uri.parse("content://$CARD_AUTHORITY"), "onSubtitleClick", null, cardClick)
        // The second click asks before it stops anything: the latest showing AlertDialog is that
        // question, and its negative button ends the subtitles here.
        val ask = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // waitFor returns only non-null values, so takeIf turns "still attached" into null and
        // keeps polling; the value finally returned is false.
        assertFalse(waitFor { window.isAttachedToWindow.takeIf { !it } })
    }

    @Test
    fun tileClosesSubtitlesStartedFromTheCard() {
        val window = startFromCardClick("card-4")

        // A freshly created AccessibilityAssistantTitleService's onClick must close subtitles that
        // were started from the card.
        Robolectric.buildService(AccessibilityAssistantTitleService::class.java).create().get().onClick()

        assertFalse(waitFor { window.isAttachedToWindow.takeIf { !it } })
        assertFalse(SubtitleViewManager.instance.isRealShow())
    }

    /**
     * Kept as a field so that a later click sends the same service id bundle as the first one.
     */
    private var cardClick = Bundle()

    /** The card host creates the card, then the user taps its subtitle button: the host hands on its service id. */
    private fun startFromCardClick(id: String): SubTitleFluidView {
        agreeToStatementsAndHear("good morning everyone")
        Robolectric.setupContentProvider(SubtitleCardProvider::class.java, CARD_AUTHORITY)
        // Started without the target extra; the window is awaited only after the subtitle click
        // below.
        startService(Intent(ACTION))
        createCard(id)
        cardClick = Bundle().apply { putString("service_id", id) }
        app.contentResolver.call(Uri.parse("content://$CARD_AUTHORITY"), "onSubtitleClick", null, cardClick)
        val window = waitFor { GlobalSubtitleServiceProxy.instance.viewManager.subtitleView as? SubTitleFluidView }
        assertNotNull(waitFor { shownTexts(window).firstOrNull { it.contains("good morning everyone") } })
        return window
    }

    @Test
    fun firstStartAsksForTheSpokenLanguageBeforeOpeningTheWindow() {
        agreeToStatementsAndHear("hello")
        // Clearing the tip flag that agreeToStatementsAndHear set makes this the first start, so
        // the language dialog shows before the window.
        SubtitlePrefDb.setLanguageSelectTipShown(false)
        Robolectric.setupContentProvider(SubtitleCardProvider::class.java, CARD_AUTHORITY)
        startService(Intent(ACTION).putExtra("target", "subtitle"))
        createCard("card-2")

        val languages = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        val list = waitFor { languages.findViewById<ListView>(R.id.listView)?.takeIf { it.adapter != null } }
        assertEquals(null, GlobalSubtitleServiceProxy.instance.viewManager.subtitleView)
        // The row index is the position of "zh" among the supported-language keys, auto language
        // included; the test relies on the dialog's list following that order.
        val chinese = SupportLanguageManager.getSupportLanguageWithAutoLanguage().keys.indexOf("zh")
        list.performItemClick(list.getChildAt(chinese), chinese, 0)
        languages.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        // The positive button stores the chosen code as the cached source language, and only then
        // does the window open.
        assertEquals("zh", SubtitlePrefDb.getCachedSourceLanguage())
        assertNotNull(waitFor { GlobalSubtitleServiceProxy.instance.viewManager.subtitleView })
    }

    @Test
    fun unknownActionStopsTheServiceWithoutSubtitles() {
        val service = startService(Intent("action.oplus.accessibilityassistant.other"))

        // Two seconds of looper time let the service handle the start and stop itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertFalse(SubtitleViewManager.instance.isRealShow())
    }

    @Test
    fun startWithoutStatementWaitsForTheUserNoticeUntilTheServiceEnds() {
        // There is no agreeToStatementsAndHear here, so the start has no agreed statement and
        // waits on the user notice.
        val service = startService(Intent(ACTION))

        // takeIf turns false into null, so waitFor polls until a session is active.
        assertTrue(waitFor { SubtitleEnterProxyManager.instance.hasActiveSession().takeIf { it } })
        assertFalse(SubtitleViewManager.instance.isRealShow())
        // Destroying the service must end the waiting session even though the user never answered.
        service.destroy()
        assertFalse(SubtitleEnterProxyManager.instance.hasActiveSession())
    }

    private fun createCard(id: String) {
        // Remembered so that @After destroys this card.
        cardId = id
        app.contentResolver.call(Uri.parse("content://$CARD_AUTHORITY"), "onCardCreate", id, null)
    }

    /** The service drops a start within 500 ms (wall clock) of the one before, so a start waits that long. */
    private fun startService(intent: Intent): ServiceController<SubtitleService> {
        // Sleeps in real time, because the check is made on the wall clock and looper idling would
        // not advance it.
        Thread.sleep(500)
        intent.setClassName(app, SubtitleService::class.java.name)
        // The service is created and then started once, with flags 0 and start id 1.
        return Robolectric.buildService(SubtitleService::class.java, intent).create().startCommand(0, 1)
    }

    /** The state after the user agreed to the statement, the experience plan and the AI authorisation. */
    private fun agreeToStatementsAndHear(speech: String) {
        SubtitlePrefDb.setSubtitleStatementAgreed(false)
        // The system switch is turned on and the language tip is marked shown, so no language
        // dialog comes before the window.
        SubtitlePrefDb.setSystemSwitch(true)
        SubtitlePrefDb.setLanguageSelectTipShown(true)
        // Runs the AI authorisation guide with a callback that ignores the outcome; the test
        // depends only on the state the guide leaves.
        AISettings.startAuthorizeGuide(app, "aigc_call_summary", object : AuthorizeCallback {
            override fun onSuccess() = Unit
            override fun onFail(errorCode: Int) = Unit
        })
        // Kept so that sayOnce can change what the microphone hears.
        sound = hear(app, speech)
    }

    private var sound = Sound("")

    /** The repeated speech stops; the line is said once and must show once. */
    private fun sayOnce(window: View, line: String) {
        // Repetition is stopped first, so later reads carry only once-lines and cannot add another
        // greeting.
        sound.repeating = false
        sound.once.add(line)
        // Waits for the first appearance, then idles one more second so that a duplicate would
        // have time to show before the count.
        waitFor { countShown(window, line).takeIf { it > 0 } }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1, countShown(window, line))
    }

    /**
     * Counts occurrences across visible texts, since splitting yields one more part than there are
     * matches: "a b a" split on "a" gives three parts, so two occurrences.
     */
    private fun countShown(window: View, line: String) = shownTexts(window).sumOf { it.split(line).size - 1 }

    /**
     * Walks the view tree depth first. A hidden view hides its whole subtree, and views that are
     * neither a TextView nor a ViewGroup add nothing.
     */
    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Up to 20 s of wall clock: the recorder and recogniser run on their own threads, slower on a busy machine. */
    private fun <T> waitFor(value: () -> T?): T {
        // 800 rounds, each a 100 ms looper idle plus a 25 ms real sleep; 800 × 25 ms gives the 20
        // s, plus the time the idling itself takes.
        repeat(800) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            value()?.let { return it }
            Thread.sleep(25)
        }
        // Fails with a message instead of returning null to the caller.
        throw AssertionError("timed out")
    }

    private companion object {
        const val ACTION = "action.oplus.accessibilityassistant.subtitle"
        const val CARD_AUTHORITY = "com.coloros.accessibilityassistant.SubtitleCardProvider"
    }
}
