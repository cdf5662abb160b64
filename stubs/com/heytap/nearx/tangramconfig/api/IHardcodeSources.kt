/*
 * Stand-in for the cloud-config SDK interface com.heytap.nearx.tangramconfig.api.IHardcodeSources:
 * config bytes shipped with the app.
 */
package com.heytap.nearx.tangramconfig.api

interface IHardcodeSources {
    fun sourceBytes(): ByteArray
}
