package com.oplus.aiunit.core.data

/**
 * Stand-in for the AI Unit platform's scene state (what AISettings.getSceneData returns):
 * support is 1 when the scene is supported, downloadType a DownloadType value.
 */
data class SceneData(val sceneName: String, val support: Int, val downloadType: Int)
