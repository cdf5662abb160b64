/*
 * Reports success with no data, or failure with an optional message.
 */
package com.oplus.aiunit.translation.callback

interface Callback {
    fun onError(errorMsg: String?)

    fun onSuccess()
}
