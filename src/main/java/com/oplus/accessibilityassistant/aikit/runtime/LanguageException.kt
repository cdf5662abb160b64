/*
 * Kit error for an unsupported language, carrying a fixed message.
 */
package com.oplus.accessibilityassistant.aikit.runtime

class LanguageException : KitException("This language is not supported.") {
}
