/*
 * Kit error for a failed generation, with a fixed service message.
 */
package com.oplus.accessibilityassistant.aikit.runtime

class LargeModelException : KitException("Service exception, generation failed.") {
}
