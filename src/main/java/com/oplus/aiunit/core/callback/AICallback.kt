/*
 * Merges connection and detect-state callbacks; both connection hooks default to doing nothing.
 */
package com.oplus.aiunit.core.callback

interface AICallback : ConnectionCallback, DetectStateCallback {
    override fun onServiceConnect() {}
    override fun onServiceConnectFailed(code: Int) {}
}
