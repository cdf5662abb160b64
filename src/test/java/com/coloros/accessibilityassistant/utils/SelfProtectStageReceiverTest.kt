/*
 * Sends the self-protect action to the app's own package, lets the main looper deliver it, and
 * checks the effects. The package must be on the global white list. When exact alarms are allowed,
 * one wakeup alarm must also be set that broadcasts back to the same receiver.
 */
package com.coloros.accessibilityassistant.utils

import android.app.AlarmManager
import android.app.OplusWhiteListManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper

/** Each self-protect alarm renews the app's protection and sets the next alarm 110 minutes on. */
@RunWith(RobolectricTestRunner::class)
class SelfProtectStageReceiverTest {

    @Test
    fun alarmRenewsProtectionAndSchedulesTheNextOne() {
        val app = RuntimeEnvironment.getApplication()
        // The exact-alarm switch is static in the shadow, so each test sets it for itself.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

        // Setting the package keeps the broadcast to this app's receivers.
        app.sendBroadcast(Intent("action.com.coloros.accessibilityassistant.selfprotectstage").setPackage(app.packageName))
        ShadowLooper.idleMainLooper()

        assertTrue(OplusWhiteListManager(app).globalWhiteList.contains(app.packageName))
        val next = alarms.scheduledAlarms.single()
        // Idling without a duration leaves the Robolectric clock where it is, so the trigger is
        // exactly now plus 110 × 60 × 1000 = 6,600,000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 110 * 60 * 1000L, next.triggerAtMs)
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, next.type)
        assertTrue(shadowOf(next.operation).isBroadcast)
        // The pending intent is a broadcast whose intent names this receiver, so the alarm starts
        // the cycle again.
        assertEquals(SelfProtectStageReceiver::class.java.name, shadowOf(next.operation).savedIntent.component!!.className)
    }

    @Test
    fun withoutExactAlarmsTheProtectionIsRenewedButNoAlarmIsSet() {
        val app = RuntimeEnvironment.getApplication()
        ShadowAlarmManager.setCanScheduleExactAlarms(false)

        app.sendBroadcast(Intent("action.com.coloros.accessibilityassistant.selfprotectstage").setPackage(app.packageName))
        ShadowLooper.idleMainLooper()

        assertTrue(OplusWhiteListManager(app).globalWhiteList.contains(app.packageName))
        assertTrue(shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.isEmpty())
    }
}
