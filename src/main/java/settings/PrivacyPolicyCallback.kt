package settings

import android.os.Bundle

/**
 * Told the answer of the record-card notice screen.
 */
interface PrivacyPolicyCallback {
    fun onPrivacyPolicyCallback(bundleResponse: Bundle?)
}
