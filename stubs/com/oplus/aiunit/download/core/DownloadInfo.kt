package com.oplus.aiunit.download.core

/**
 * Stand-in for the AI Unit download manager's task info: the task's name and state
 * (STATE_* values; 4 while downloading).
 */
data class DownloadInfo(val name: String, val state: Int) {
    companion object {
        const val STATE_NONE = 0
        const val STATE_DOWNLOADING = 4
        const val STATE_INSTALLED = 6
    }
}
