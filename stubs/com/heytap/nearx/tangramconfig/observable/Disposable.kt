/*
 * Stand-in for the cloud-config SDK class com.heytap.nearx.tangramconfig.observable.Disposable: a
 * subscription that can be cancelled.
 */
package com.heytap.nearx.tangramconfig.observable

class Disposable {
    @Volatile
    var isDisposed = false
        private set

    fun dispose() {
        isDisposed = true
    }
}
