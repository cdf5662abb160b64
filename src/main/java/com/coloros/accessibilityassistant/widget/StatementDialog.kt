package com.coloros.accessibilityassistant.widget

/**
 * The statement check shown before a record summary starts.
 */
object StatementDialog {
    /** Told whether the user agreed to the statement. */
    interface OnCheckResultListener {
        fun onCheckResult(isAgree: Boolean)
    }
}
