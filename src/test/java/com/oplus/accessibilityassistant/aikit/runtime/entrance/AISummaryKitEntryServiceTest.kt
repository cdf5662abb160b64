package com.oplus.accessibilityassistant.aikit.runtime.entrance

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Binder
import android.os.Bundle
import android.view.View
import com.coloros.accessibilityassistant.aikit.runtimeinterface.activity.SummaryKitPanelActivity
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.framework.database.KitDatabase
import com.coloros.accessibilityassistant.aikit.sdk.ComponentState
import com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceCallback
import com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceInterface
import com.coloros.accessibilityassistant.aikit.summary.SummaryKitManager
import com.oplus.aiunit.toolkits.AISettings
import com.oplus.aiunit.toolkits.callback.AuthorizeCallback
import com.coloros.accessibilityassistant.utils.ClickThrottle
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Job 17: a client binds the kit service, creates and starts a summary kit; the panel summarizes its text. */
@RunWith(RobolectricTestRunner::class)
class AISummaryKitEntryServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val states = CopyOnWriteArrayList<Int>()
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
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // the user has already granted the AI summary on the AI platform
        AISettings.startAuthorizeGuide(app, "aigc_call_summary", object : AuthorizeCallback {
            override fun onSuccess() {}
            override fun onFail(errorCode: Int) {}
        })
        shadowOf(app.packageManager).setNameForUid(Binder.getCallingUid(), "com.example.reader")
        // a start within 500 ms of another is dropped as a double tap: forget earlier tests' starts
        (ClickThrottle::class.java.getDeclaredField("clickTimes").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // as on a fresh install, no summary stored by earlier tests: the kit's database is opened anew
        KitDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        ContextProvider.appContext.deleteDatabase("ai_kit_database")
        service = Robolectric.buildService(AISummaryKitEntryService::class.java).create()
        val kit = ISummaryKitServiceInterface.Stub.asInterface(service.get().onBind(Intent()))

        kit.registerCallback(client)
        kit.createSummaryKit("WebPage")
        kit.startSummaryKit("WebPage", Bundle().apply {
            putString("type", "text")
            putString("content", "The council approved the new park budget on Monday. Work starts in spring.")
            putBoolean("needGeneratingData", true)
        })
        var panel: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { panel = it } != null }
        assertEquals(SummaryKitPanelActivity::class.java.name, panel?.component?.className)
        Robolectric.buildActivity(SummaryKitPanelActivity::class.java, panel).setup()
        idleUntil { ComponentState.SUMMARY_GENERATE_SUCCESS.value in states }
        ShadowLooper.idleMainLooper()

        assertTrue(states.toString(), ComponentState.CREATED.value in states)
        assertTrue(summaries.toString(), summaries.joinToString("").contains("park budget"))
        val panelView = SummaryKitManager.getSummaryKitView("WebPage")!!
        assertEquals(View.VISIBLE, panelView.getDisplayingContainer().visibility)
        assertTrue(panelView.viewModel!!.getSummaryContent().contains("Work starts in spring"))
    }
}
