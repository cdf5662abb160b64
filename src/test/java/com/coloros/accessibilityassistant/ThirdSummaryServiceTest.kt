package com.coloros.accessibilityassistant

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import com.coloros.accessibilityassistant.subtitle.thirdsummary.ThirdSummaryCardProxyView
import com.oplus.callsummary.ICallSummaryListener
import com.oplus.callsummary.ICallSummaryServiceBinder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Job 3 for third-party calls: a VoIP call's summary starts recording on the third-party card. */
@RunWith(RobolectricTestRunner::class)
class ThirdSummaryServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildService(ThirdSummaryService::class.java)
    private val states = CopyOnWriteArrayList<Pair<Int, String?>>()

    @After
    fun tearDown() {
        controller.destroy()
        ThirdSummaryCardProxyView.getInstance().closeApplication(false)
    }

    @Test
    fun voipCallIsRecordedForItsSummary() {
        val binder = bindThirdSummary()

        binder.startCallSummary(Bundle().apply {
            putString("callId", "voip-1")
            putString("callName", "Carol")
            putInt("callState", 1)
            putInt("callType", 4)
            putString("callPackageName", "com.tencent.mm")
        })
        val end = System.currentTimeMillis() + 10_000
        while (states.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }

        assertEquals(listOf(0 to "voip-1"), states)
        assertTrue(ThirdSummaryCardProxyView.getInstance().isCallSummaryRunning())
    }

    /** The user has agreed to the statements and switched call summary on; Notes is installed. */
    private fun bindThirdSummary(): ICallSummaryServiceBinder {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.coloros.note" })
        agreeToSummaries(app)
        val binder = ICallSummaryServiceBinder.Stub.asInterface(controller.create().get().onBind(Intent()))
        binder.registerCallSummaryListener(object : ICallSummaryListener.Stub() {
            override fun onCallSummaryState(state: Int, progress: Int, callId: String?, info: Bundle?) {
                states += state to callId
            }
        })
        return binder
    }
}
