/*
 * Drives the kit service as a bound client would and checks how it treats a start or stop call.
 * startKit can first mark the network validated, then sets the caller's package, binds the
 * service, registers the callback, creates the "WebPage" scene and starts it with text. The
 * callback appends every state value to states. Each test then runs the main looper through
 * idleUntil and asserts on the activities started, the latest toast and the recorded states. The
 * callback is registered before createSummaryKit, which is why the offline test expects exactly
 * one CREATED entry.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Intent
import android.os.Binder
import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.runtimeinterface.activity.SummaryKitPanelActivity
import com.coloros.accessibilityassistant.aikit.sdk.ComponentState
import com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceCallback
import com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceInterface
import com.coloros.accessibilityassistant.common.R
import com.oplus.summary.ISummaryPrivacyListener
import com.oplus.accessibilityassistant.aikit.runtime.entrance.AISummaryKitEntryService
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The kit runtime's rules for a client's start and stop calls (network, data check, panel owner). */
@RunWith(RobolectricTestRunner::class)
class KitRunningTimeManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The callback appends while idleUntil keeps reading and the test thread asserts. The
     * copy-on-write list lets both sides use it without a lock.
     */
    private val states = CopyOnWriteArrayList<Int>()
    /**
     * Both controllers are nullable so tearDown destroys only what the test built; startKit
     * overwrites service on every call.
     */
    private var service: ServiceController<AISummaryKitEntryService>? = null
    private var panel: ActivityController<SummaryKitPanelActivity>? = null

    /**
     * Only state changes are recorded; user and data events are answered with null.
     */
    private val client = object : ISummaryKitServiceCallback.Stub() {
        override fun onSummaryKitStateChange(sceneName: String, state: Int) { states.add(state) }
        override fun onSummaryKitError(sceneName: String, code: Int, msg: String?) {}
        override fun onUserEvent(sceneName: String, event: String, bundle: Bundle?): Bundle? = null
        override fun onDataEvent(sceneName: String, event: String, bundle: Bundle?): Bundle? = null
        override fun onForceStop() {}
    }

    /**
     * Runs queued main-looper work and sleeps 10 ms between checks of condition. It gives up
     * silently after 3000 ms, leaving the caller's assertion to report the failure.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 3000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    /**
     * The kit resolves the caller from the calling uid, so renaming that uid in the package
     * manager changes which app the next kit call appears to come from.
     */
    private fun callAs(pkg: String) = shadowOf(app.packageManager).setNameForUid(Binder.getCallingUid(), pkg)

    /** Binds as the reader app and starts a web page summary of [text]. */
    private fun startKit(online: Boolean, text: String, signedIn: Boolean = true): ISummaryKitServiceInterface {
        // Without goOnline no validated capability is set, which is the offline case of
        // startWithoutNetworkOpensNoPanel.
        if (online) goOnline(app)
        kitCalledBy(app, "com.example.reader", signedIn)
        // Each call builds a new service and does not destroy the previous one; a test that starts
        // twice destroys the first itself.
        service = Robolectric.buildService(AISummaryKitEntryService::class.java).create()
        val kit = ISummaryKitServiceInterface.Stub.asInterface(service!!.get().onBind(Intent()))
        kit.registerCallback(client)
        kit.createSummaryKit("WebPage")
        kit.startSummaryKit("WebPage", Bundle().apply {
            putString("type", "text")
            putString("content", text)
        })
        return kit
    }

    /**
     * nextStartedActivity removes the entry it returns, so successive calls yield successive
     * starts. The result is null when nothing starts within 3 s.
     */
    private fun startedPanel(): Intent? {
        var started: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        return started
    }

    @After
    fun tearDown() {
        // The panel is torn down before the service it belongs to.
        panel?.destroy()
        service?.destroy()
    }

    @Test
    fun startWithoutNetworkOpensNoPanel() {
        startKit(online = false, text = "The council approved the new park budget.")
        ShadowLooper.idleMainLooper()

        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf(ComponentState.CREATED.value), states)
    }

    @Test
    fun emptyContentEndsKitWithTooShortToast() {
        // With empty content the kit goes to DESTROYED without opening a panel and shows the
        // too-short toast.
        startKit(online = true, text = "")
        idleUntil { ComponentState.DESTROYED.value in states }

        assertTrue(states.toString(), ComponentState.DESTROYED.value in states)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(app.getString(R.string.content_too_short), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onlyThePanelOwnerStopsTheKit() {
        val kit = startKit(online = true, text = "The council approved the new park budget.")
        // The panel must be running from its started intent so that a stop has an owner to check.
        panel = Robolectric.buildActivity(SummaryKitPanelActivity::class.java, startedPanel()).setup()

        // A package other than the one startKit used is not the panel owner, so its stop must
        // leave STOPPED unrecorded.
        callAs("com.example.other")
        kit.stopSummaryKit("WebPage")
        ShadowLooper.idleMainLooper()
        assertFalse(states.toString(), ComponentState.STOPPED.value in states)

        callAs("com.example.reader")
        kit.stopSummaryKit("WebPage")
        ShadowLooper.idleMainLooper()
        assertTrue(states.toString(), ComponentState.STOPPED.value in states)
    }

    @Test
    fun noticeAgreedOnceIsNotShownOnTheNextStart() {
        // With signedIn false the authorize guide is skipped, so the first start opens the
        // user-notice intent instead of the panel.
        startKit(online = true, text = "The council approved the new park budget.", signedIn = false)
        val notice = startedPanel()!!
        assertEquals("action.oplus.accessibilityassistant.record.usernotice", notice.action)
        // the user agrees on the notice, which tells the kit through its listener; the kit then signs in
        ISummaryPrivacyListener.Stub.asInterface(notice.extras!!.getBinder("binder"))
            .onRecordSummaryState(Bundle().apply { putBoolean("isFinished", true) })
        assertEquals(SummaryKitPanelActivity::class.java.name, startedPanel()?.component?.className)
        // The first service is destroyed before the second start binds a fresh one.
        service?.destroy()

        // This second start is also not signed in. It must now open the panel directly, because
        // the earlier agreement is remembered.
        startKit(online = true, text = "The council approved the new park budget.", signedIn = false)

        assertEquals(SummaryKitPanelActivity::class.java.name, startedPanel()?.component?.className)
    }

    @Test
    fun destroyClosesThePanel() {
        val kit = startKit(online = true, text = "The council approved the new park budget.")
        panel = Robolectric.buildActivity(SummaryKitPanelActivity::class.java, startedPanel()).setup()

        kit.detroySummaryKit("WebPage")
        idleUntil { ComponentState.DESTROYED.value in states }

        assertTrue(states.toString(), ComponentState.DESTROYED.value in states)
        assertTrue(panel!!.get().isFinishing)
    }
}
