/*
 * Kit error for super power-saving mode, with a fixed message.
 */
package com.oplus.accessibilityassistant.aikit.runtime

class LowBatteryException : KitException("Not available in super power-saving mode.") {
}
