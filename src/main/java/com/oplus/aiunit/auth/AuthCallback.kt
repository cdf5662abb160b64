/*
 * Receives an authorization result, either success or failure with an integer code.
 */
package com.oplus.aiunit.auth

interface AuthCallback {
    fun onSuccess()

    fun onFail(code: Int)
}
