/*
 * Stand-in for the cloud-config SDK interface com.heytap.nearx.tangramconfig.api.EntityProvider:
 * told when a config it serves has a new version on disk.
 */
package com.heytap.nearx.tangramconfig.api

interface EntityProvider<T> {
    fun onConfigChanged(configId: String, version: Int, path: String)
}
