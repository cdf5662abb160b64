/*
 * Keeps one shared TemperatureEvent up to date from three writers: a receiver for the
 * thermal-level broadcast, the PowerManager thermal-status listener, and a first read queued on a
 * thread pool. onRegister hooks up the receiver and the listener, and onUnregister removes them,
 * guarding each removal on its own. getCurrentTemp is separate: it does a one-off read and hands
 * the result to a callback without touching the event.
 */
package com.oplus.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import com.coloros.accessibilityassistant.aikit.common.utils.ThreadHelper
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils
import kotlin.math.roundToInt

/**
 * 获取当前温度
 */
class TemperaturePublisher(val context: Context) : PowerManager.OnThermalStatusChangedListener {

    private val powerManager =
        context.getSystemService(PowerManager::class.java)

    private var temperatureEvent: TemperatureEvent = TemperatureEvent()

    /**
     * Pulls level and temperature from the thermal helper and status from PowerManager. If a step
     * throws, the later fields keep their previous values and only a log records the failure.
     */
    private fun execute() {
        runCatching {
            temperatureEvent.thermalLevel =
                OplusHoraeThermalHelper.getInstance().getThermalStatus()
            temperatureEvent.currentTemperature =
                OplusHoraeThermalHelper.getInstance().getCurrentThermal().roundToInt()
            temperatureEvent.currentThermalStatus =
                powerManager?.currentThermalStatus ?: 0
        }.onFailure {
            AppLog.info(TAG, "execute e:" + it.message)
        }
        AppLog.error(TAG, "execute $temperatureEvent")
    }

    /**
     * Lazy, so a single instance is created and the same object is passed to both registerReceiver
     * and unregisterReceiver.
     */
    private val receiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A missing extra or a null intent yields 0 for that field.
                temperatureEvent.thermalLevel = intent?.getIntExtra(THERMAL_LEVEL, 0) ?: 0
                temperatureEvent.currentTemperature = intent?.getIntExtra(CURRENT_TEMPERATURE, 0) ?: 0
                temperatureEvent.currentThermalStatus = powerManager?.currentThermalStatus ?: 0
            }
        }
    }

    override fun onThermalStatusChanged(status: Int) {
        execute()
    }

    fun onRegister() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_OPLUS_THERMAL)
        // Not exported, so apps outside this one cannot send to it.
        context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        powerManager?.addThermalStatusListener(this)
        // The first reading runs later on the pool, so the onRegister log below shows the values
        // from before it.
        ThreadUtils.executeOnPool {
            execute()
        }
        AppLog.error(TAG, "onRegister $temperatureEvent")
    }

    fun onUnregister() {
        AppLog.error(TAG, "onUnregister $temperatureEvent")
        // unregisterReceiver throws if the receiver is not registered. Each removal is caught
        // separately, so a failure here still lets the listener be removed.
        runCatching {
            context.unregisterReceiver(receiver)
        }.onFailure {
            AppLog.info(TAG, "onUnregister unregisterReceiver " + it.message)
        }
        runCatching {
            powerManager?.removeThermalStatusListener(this)
        }.onFailure {
            AppLog.info(TAG, "onUnregister removeThermalStatusListener " + it.message)
        }
    }


    companion object {
        private const val TAG = "TemperaturePublisher"

        private const val ACTION_OPLUS_THERMAL = "oplus.intent.action.THERMAL_LEVEL_CHANGE"
        private const val THERMAL_LEVEL = "thermallevel"

        private const val CURRENT_TEMPERATURE = "currenttemperature"

        // 读取当前温度，失败时回调-1
        @JvmStatic
        fun getCurrentTemp(callBack: (Int) -> Unit) {
            ThreadHelper.postBackgroundDelayed {
                val temp = runCatching {
                    // Rounds to the nearest int, so 36.5 becomes 37. A NaN reading makes
                    // roundToInt throw, which also ends in -1.
                    OplusHoraeThermalHelper.getInstance().getCurrentThermal().roundToInt()
                }.getOrDefault(-1)
                callBack(temp)
            }
        }
    }
}
