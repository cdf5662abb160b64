/*
 * Opens the placeholder activity through startWithSummary while the keyguard is locked. It checks
 * that the summary binder gets no start until the lock state changes. Robolectric's keyguard
 * shadow answers a pending dismiss request when setKeyguardLocked is called: unlocked counts as
 * success, locked as cancelled. On success the test's binder must record exactly one start
 * carrying the caller's bundle; on cancel it must record none. In both cases the activity
 * finishes.
 */
package com.coloros.accessibilityassistant.utils

import android.app.KeyguardManager
import android.content.res.Configuration
import android.os.Bundle
import com.oplus.summary.IGlobalSummaryBinder
import com.oplus.summary.IGlobalSummaryListener
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** On a locked phone the placeholder asks for the keyguard, then starts the call summary. */
@RunWith(RobolectricTestRunner::class)
class ForegroundActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The keyguard shadow lets each test lock the screen and settle the dismiss request.
     */
    private val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
    /**
     * JUnit builds a new test instance for each test, so each test has its own record of starts.
     */
    private val summary = SummaryCalls()

    @Test
    fun unlockingStartsTheCallSummaryWithItsBundle() {
        val activity = startLocked()

        keyguard.setKeyguardLocked(false)

        // single() fails unless exactly one start was recorded, and the flag shows that the
        // caller's bundle reached the binder.
        assertEquals(true, summary.started.single()?.getBoolean("key_empty_info"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancellingTheUnlockClosesWithoutASummary() {
        val activity = startLocked()

        keyguard.setKeyguardLocked(true)

        assertTrue(summary.started.isEmpty())
        assertTrue(activity.isFinishing)
    }

    private fun startLocked(): ForegroundActivity {
        keyguard.setKeyguardLocked(true)
        // The static starter must start the placeholder activity. Its intent, popped from the
        // application's shadow, builds the activity so that it gets the extras the starter put in.
        ForegroundActivity.startWithSummary(summary, Bundle().apply { putBoolean("key_empty_info", true) })
        val activity = Robolectric.buildActivity(ForegroundActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        // Advances the main looper clock by 350 ms so delayed work in the activity runs. The
        // summary must still be waiting for the keyguard.
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS)
        assertTrue(summary.started.isEmpty())
        return activity
    }

    /** The global summary's binder as the caller hands it over; it notes the starts it gets. */
    private class SummaryCalls : IGlobalSummaryBinder.Stub() {
        val started = mutableListOf<Bundle?>()
        /**
         * Records each start's bundle, null included, in call order.
         */
        override fun startCallSummary(startInfo: Bundle?) { started += startInfo }
        override fun registerCallSummaryListener(listener: IGlobalSummaryListener?) {}
        override fun unRegisterCallSummaryListener(listener: IGlobalSummaryListener?) {}
        override fun stopCallSummary(stopInfo: Bundle?) {}
        override fun isGlobalSummaryRunning(isAll: Boolean, callId: String?) = false
        override fun isGlobalSummarySaving(isAll: Boolean, callId: String?) = false
        override fun isOnlyAsrRunning(callId: String?) = false
        override fun startSummarySecretly(startInfo: Bundle?) {}
        override fun stopSummarySecretly(stopInfo: Bundle?) {}
        override fun resumeSummarySecretly(callId: String?, data: Bundle?) {}
        override fun onConfigurationChange(newConfig: Configuration?) {}
    }
}
