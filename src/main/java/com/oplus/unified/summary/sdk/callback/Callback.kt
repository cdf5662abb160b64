/*
 * Shared error contract; every callback interface below extends it to receive onError.
 */
package com.oplus.unified.summary.sdk.callback

interface Callback {
        fun onError(sessionId: String, code: Int, msg: String?, extras: Map<String, Any>? = null)
    }
