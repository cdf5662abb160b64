/*
 * Runs one summary from client call to panel display. The test marks the network validated, sets
 * the caller, empties the kit database, binds the service, then creates and starts the "WebPage"
 * scene with text and needGeneratingData. It waits for the panel activity to be started, builds
 * that activity from the intent, and waits for the SUMMARY_GENERATE_SUCCESS state. The callback
 * collects state values and any "summary_data" strings. The checks then cover the recorded states,
 * the delivered summary text, and the panel view that SummaryKitManager holds for the scene.
 */
package com.oplus.accessibilityassistant.aikit.runtime.entrance

import com.oplus.accessibilityassistant.aikit.runtime.kitCalledBy
import com.oplus.accessibilityassistant.aikit.runtime.goOnline
import com.oplus.accessibilityassistant.aikit.runtime.freshKitDatabase
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.coloros.accessibilityassistant.aikit.runtimeinterface.activity.SummaryKitPanelActivity
import com.coloros.accessibilityassistant.aikit.sdk.ComponentState
import com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceCallback
import com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceInterface
import com.coloros.accessibilityassistant.aikit.summary.SummaryKitManager
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper

/** A client binds the kit service, creates and starts a summary kit; the panel summarizes its text. */
@RunWith(RobolectricTestRunner::class)
class AISummaryKitEntryServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val states = CopyOnWriteArrayList<Int>()
    /**
     * The summary text arrives through onDataEvent under "summary_data". The assertion joins all
     * pieces, so a summary split over several events still matches.
     */
    private val summaries = CopyOnWriteArrayList<String>()
    private lateinit var service: ServiceController<AISummaryKitEntryService>

    private val client = object : ISummaryKitServiceCallback.Stub() {
        override fun onSummaryKitStateChange(sceneName: String, state: Int) { states.add(state) }
        override fun onSummaryKitError(sceneName: String, code: Int, msg: String?) {}
        override fun onUserEvent(sceneName: String, event: String, bundle: Bundle?): Bundle? = null
        override fun onDataEvent(sceneName: String, event: String, bundle: Bundle?): Bundle? {
            bundle?.getString("summary_data")?.let { summaries.add(it) }
            return null
        }
        override fun onForceStop() {}
    }

    private fun idleUntil(condition: () -> Boolean) {
        // Same polling as elsewhere but with 5000 ms, since a whole summary must be generated
        // before the condition holds.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    @After
    fun unbind() {
        service.destroy()
    }

    @Test
    fun startedKitShowsPanelAndHandsSummaryOfClientText() {
        goOnline(app)
        kitCalledBy(app, "com.example.reader")
        // Earlier tests could have stored summaries or themes that would change what this start
        // produces.
        freshKitDatabase()
        service = Robolectric.buildService(AISummaryKitEntryService::class.java).create()
        val kit = ISummaryKitServiceInterface.Stub.asInterface(service.get().onBind(Intent()))

        kit.registerCallback(client)
        kit.createSummaryKit("WebPage")
        kit.startSummaryKit("WebPage", Bundle().apply {
            putString("type", "text")
            putString("content", "The council approved the new park budget on Monday. Work starts in spring.")
            // Asks the kit to generate the summary data it then sends back through onDataEvent.
            putBoolean("needGeneratingData", true)
        })
        var panel: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { panel = it } != null }
        assertEquals(SummaryKitPanelActivity::class.java.name, panel?.component?.className)
        // setup takes the panel through create, start and resume; summary generation is awaited
        // only after this.
        Robolectric.buildActivity(SummaryKitPanelActivity::class.java, panel).setup()
        idleUntil { ComponentState.SUMMARY_GENERATE_SUCCESS.value in states }
        // One more pass runs main-thread work posted along with or after the success state, so the
        // view checks below see its result.
        ShadowLooper.idleMainLooper()

        assertTrue(states.toString(), ComponentState.CREATED.value in states)
        assertTrue(summaries.toString(), summaries.joinToString("").contains("park budget"))
        // The view is looked up by the scene name passed to createSummaryKit.
        val panelView = SummaryKitManager.getSummaryKitView("WebPage")!!
        assertEquals(View.VISIBLE, panelView.getDisplayingContainer().visibility)
        assertTrue(panelView.viewModel!!.getSummaryContent().contains("Work starts in spring"))
    }
}
