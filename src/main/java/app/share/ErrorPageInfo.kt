/*
 * Immutable description of an error page: its message, code and which actions appear.
 */
package app.share

data class ErrorPageInfo(
    val msg: String,
    val code: Int,
    val isRetryVisible: Boolean,
    val isSaveToAudioVisible: Boolean,
    val hasSummaryData: Boolean,
    val isClosePanel: Boolean = false
)
