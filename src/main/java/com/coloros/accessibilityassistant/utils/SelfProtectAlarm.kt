/*
 * Schedules and cancels one exact, idle-allowed alarm that broadcasts to SelfProtectStageReceiver.
 * registerAlarm must run first: it fetches AlarmManager and schedules only if exact alarms are
 * permitted. cancelAlarm then uses the PendingIntent and manager that registerAlarm stored.
 */
package com.coloros.accessibilityassistant.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock

class SelfProtectAlarm {

    private var alarmIntent: PendingIntent? = null
    private var alarmManager: AlarmManager? = null

    private fun scheduleAlarm(context: Context) {
        val intent = Intent(context, SelfProtectStageReceiver::class.java).apply {
            action = "action.com.coloros.accessibilityassistant.selfprotectstage"
        }
        // A fixed request code 0 and the same intent give an equal PendingIntent on each call, so
        // a new alarm replaces the previous one instead of adding another.
        alarmIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_MUTABLE
        )
        try {
            // The deadline is measured from elapsedRealtime, so 6,600,000 ms puts it 110 minutes
            // from now, and the alarm fires once.
            alarmIntent?.let { alarmManager?.setExactAndAllowWhileIdle(2, SystemClock.elapsedRealtime() + 6600000L, it) }
        } catch (e: Throwable) {
            AppLog.error("SelfProtectUtils", "configSelfProtectAlarm fail" + e.message)
        }
    }

    fun registerAlarm(sContext: Context) {
        alarmManager = sContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // When exact alarms are not allowed, nothing is scheduled and any earlier alarmIntent
        // stays stored.
        val canAlarm = alarmManager?.canScheduleExactAlarms() ?: false
        AppLog.debug("SelfProtectUtils", "onServiceConnected() canScheduleExactAlarms()." + canAlarm)
        if (canAlarm) {
            scheduleAlarm(sContext)
        }
    }

    fun cancelAlarm() {
        try {
            alarmIntent?.let { alarmManager?.cancel(it) }
        } catch (e: Throwable) {
            AppLog.error("SelfProtectUtils", "unRegisterAlarmBroadCast fail" + e.message)
        }
    }

    companion object
}
