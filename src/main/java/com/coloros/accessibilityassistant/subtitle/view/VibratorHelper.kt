/*
 * Plays one waveform vibration on the linear motor. A one-second cooldown gates it, and so do
 * per-flag bits that stay set until clearFlag removes them.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.content.Context
import com.coloros.accessibilityassistant.utils.AppLog
import com.oplus.os.LinearmotorVibrator
import com.oplus.os.WaveformEffect

class VibratorHelper(private val mContext: Context) {

    private var mDynamic = 0;

    private var lastVibrateTime = 0L

    fun clearFlag(flag: Int) {
        // For flag 1 the mask works out to -2, so only bit 0 is cleared.
        mDynamic = mDynamic and (flag.inv().toByte().toInt())
    }

    fun scaleVibrate(flag: Int) {
        // The cooldown is checked first, so a call within 1000 ms neither vibrates nor sets its
        // flag.
        if (System.currentTimeMillis() - lastVibrateTime < 1000) {
            return
        }

        if ((mDynamic and flag) > 0) {
            return
        }

        mDynamic = mDynamic or flag
        lastVibrateTime = System.currentTimeMillis()

        try {
            val vibrator = mContext.getSystemService("linearmotor")
                    as? LinearmotorVibrator
            val weAlert = WaveformEffect.Builder()
                    .setEffectType(1)
                    .setEffectLoop(false)
                    .build()
            // If the service is absent or of another type, the cast gives null and no vibration
            // plays.
            vibrator?.vibrate(weAlert)
            AppLog.debug("VibratorHelper", "scaleVibrate: vibrator is null ${vibrator == null}")
        } catch (e: Throwable) {
            AppLog.error("VibratorHelper", "scaleVibrate: error ${e.message}")
        }
    }
}
