/*
 * Holds an optional process id, package name and name, all mutable.
 */
package com.coloros.accessibilityassistant.subtitle

data class SimpleAudioSceneInfo(
    var pid: Int?,
    var packageName: String?,
    var name: String?
)
