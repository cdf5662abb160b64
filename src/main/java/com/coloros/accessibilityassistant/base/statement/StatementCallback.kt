package com.coloros.accessibilityassistant.base.statement

/**
 * Told by the basic-function statement dialogs when they show or close, so the caller can track
 * which of them is on screen and whether the basic functions were accepted.
 */
interface StatementCallback {
    /** The continue-to-use statement is on screen (true) or closed (false). */
    fun setContinueVisible(visible: Boolean)

    /** The basic-function statement is on screen (true) or closed (false). */
    fun setBaseVisible(visible: Boolean)

    /** Told, once the user has agreed to the basic-function statement, the state the dialog hands on. */
    fun setBaseAccepted(accepted: Boolean)
}
