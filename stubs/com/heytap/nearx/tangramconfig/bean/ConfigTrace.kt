/*
 * Stand-in for the cloud-config SDK class com.heytap.nearx.tangramconfig.bean.ConfigTrace: where
 * one config stands (id, version, file, state), and the state tests isExist / isSuccess.
 */
package com.heytap.nearx.tangramconfig.bean

data class ConfigTrace(
    val configId: String,
    val configVersion: Int,
    val configPath: String,
    val state: Int,
) {
    companion object {
        /** A local copy is on disk. */
        const val STATE_EXIST = 1
        /** A new copy was fetched and stored. */
        const val STATE_SUCCESS = 2
        const val STATE_FAILED = -1
    }
}

fun isExist(state: Int): Boolean = state == ConfigTrace.STATE_EXIST

fun isSuccess(state: Int): Boolean = state == ConfigTrace.STATE_SUCCESS
