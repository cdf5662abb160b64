/*
 * Stand-in for the cloud-config SDK class com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo:
 * which version of a config was read.
 */
package com.heytap.nearx.tangramconfig.bean

data class ConfigVersionInfo(
    val configCode: String,
    val configType: Int,
    val configVersion: Int,
    val configMaxVersion: Int,
    val productVersion: Int,
)
