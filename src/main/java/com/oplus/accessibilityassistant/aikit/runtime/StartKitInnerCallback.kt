/*
 * Privacy-policy callback that forwards the response, which may be null, to KitRunningTimeManager
 * together with the launch details captured at construction.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import android.os.Bundle
import settings.PrivacyPolicyCallback

internal class StartKitInnerCallback(
    private val context: Context,
    private val callPackage: String,
    private val kitName: String,
    private val bundle: Bundle
) : PrivacyPolicyCallback {
    override fun onPrivacyPolicyCallback(bundleResponse: Bundle?) {
        KitRunningTimeManager.handlePrivacyPolicyResponse(context, callPackage, kitName, bundle, bundleResponse)
    }
}
