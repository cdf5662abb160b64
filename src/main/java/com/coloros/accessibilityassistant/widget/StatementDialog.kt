package com.coloros.accessibilityassistant.widget

/**
 * The user statement's check: its result listener, by which the summary service learns whether
 * the user agreed.
 */
abstract class StatementDialog {

    interface OnCheckResultListener {
        fun onCheckResult(isAgree: Boolean)
    }
}
