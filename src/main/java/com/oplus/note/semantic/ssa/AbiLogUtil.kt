/*
 * Wraps Android Log, adding a fixed tag prefix. Debug messages appear only after
 * setDebuggable(true), and errors always log, with the thread name added only in debug mode.
 */
package com.oplus.note.semantic.ssa

import android.util.Log

object AbiLogUtil {
    private const val HEAD = "AccessibilityAssistant."

    /**
     * Starts false, so d() stays silent until setDebuggable runs.
     */
    private var isDebuggable = false

    @JvmStatic
    fun d(tag: String, message: String) {
        if (isDebuggable) {
            Log.d(HEAD + tag, "(" + Thread.currentThread().name + ")" + message)
        }
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        if (isDebuggable) {
            Log.e(HEAD + tag, "(" + Thread.currentThread().name + ")" + message)
        } else {
            Log.e(HEAD + tag, message)
        }
    }

    @JvmStatic
    fun setDebuggable(isDebuggable: Boolean) {
        this.isDebuggable = isDebuggable
    }
}
