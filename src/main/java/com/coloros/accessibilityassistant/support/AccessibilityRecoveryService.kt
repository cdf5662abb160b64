/*
 * Resets the app's settings when the recovery framework calls it: voiceType and languageType go
 * back to 0, and the default shared-preferences file is cleared. Clearing runs inside runCatching,
 * so a failure is only logged, and the method reports true either way.
 */
package com.coloros.accessibilityassistant.support

import android.content.Context
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.commons.service.RecoveryService

class AccessibilityRecoveryService : RecoveryService() {
    companion object {
        private const val TAG = "AccessibilityRecoveryService"
    }

    override fun doRecoveryOperation(context: Context?): Boolean {
        ConfigPrefs.voiceType = 0
        ConfigPrefs.languageType = 0
        AppLog.debug(TAG, "AccessibilityRecoveryService, settings is recovered.")
        runCatching {
            // A null context skips the clear, but the two ConfigPrefs resets above have already
            // happened.
            context?.let {
                val pref =
                    it.applicationContext.getSharedPreferences(
                        "${it.packageName}_preferences",
                        Context.MODE_PRIVATE
                    )
                // apply() writes asynchronously, so the clear may still be pending when true is
                // returned.
                pref.edit().clear().apply()
                pref
            }
        }.onFailure {
            AppLog.error(TAG, "doRecoveryOperation: error ${it.message}")
        }
        return true
    }
}
