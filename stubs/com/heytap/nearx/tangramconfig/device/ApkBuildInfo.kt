/*
 * Stand-in for the cloud-config SDK class com.heytap.nearx.tangramconfig.device.ApkBuildInfo:
 * the app build the configs are asked for.
 */
package com.heytap.nearx.tangramconfig.device

data class ApkBuildInfo(val buildNumber: String, val versionName: String, val channel: String)
