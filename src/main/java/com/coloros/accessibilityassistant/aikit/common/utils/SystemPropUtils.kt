/*
 * Reads a boolean system property with a fallback default, choosing between two property readers
 * by whether FeatureFlags.isLoggable() returns true.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import com.oplus.compat.os.SystemPropertiesNative
import com.oplus.wrapper.os.SystemProperties

object SystemPropUtils {
    @JvmStatic
    fun getBooleanProperty(key: String, default: Boolean) : Boolean{
        return if (FeatureFlags.isLoggable()) {
            SystemProperties.getBoolean(key, default)
        } else {
            SystemPropertiesNative.getBoolean(key, default)
        }
    }
}
