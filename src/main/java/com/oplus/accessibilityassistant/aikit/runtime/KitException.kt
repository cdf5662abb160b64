/*
 * Base exception for kit failures, carrying a message and an optional cause.
 */
package com.oplus.accessibilityassistant.aikit.runtime

open class KitException(msg: String, e: Throwable? = null) : Exception(msg, e)
