package com.coloros.accessibilityassistant.utils

import android.app.KeyguardManager
import android.content.Context
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils

/**
 * Screen states that limit the subtitle card: over the lock screen no split screen can be
 * entered, and taps that would open a page over it are intercepted.
 */
object ScreenStateUtil {

    /** Whether split screen can't be entered now: the keyguard is showing. */
    fun isSplitUnsupported(context: Context): Boolean {
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        return keyguardManager?.isKeyguardLocked == true
    }

    /** Whether the card's list intercepts expanding taps (picture previews): the keyguard is showing. */
    fun isUnfoldIntercepted(): Boolean = SettingUtils.isKeyguardLocked()
}
