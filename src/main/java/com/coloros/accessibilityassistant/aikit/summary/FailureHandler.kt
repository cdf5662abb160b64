/*
 * Turns a failed summary request's code into an exception tracking event, a log line and a UI
 * update on SummaryViewModel. Each branch calls TrackPanelUtil.trackException with its own
 * category string, logs, and then sets errorPageLiveData with a message plus retry and
 * save-to-audio flags. The theme-not-supported branch instead shows a toast and may restore a
 * cached summary. The content-safety branches wipe the current summary and pass false where other
 * branches pass hasSummaryData, and the export branch also removes the stored summary for
 * preProcessText. Because it sets LiveData values directly, invoke has to run on the main thread.
 */
package com.coloros.accessibilityassistant.aikit.summary

import app.share.ErrorPageInfo
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.common.R as CommonR
import com.coloros.accessibilityassistant.utils.VersionUtils
import errorcode.ErrorCodeUtils
import errorcode.SummaryErrorCode

/**
 * 统一异常处理器
 * 根据错误码上报异常埋点并更新错误页信息。
 */
internal class FailureHandler(
    private val code: Int,
    private val requestId: String,
    private val error: String?,
    private val viewModel: SummaryViewModel,
    private val hasSummaryData: Boolean,
    private val extras: Map<String, Any?>?
) {
    internal suspend operator fun invoke() {
        // Conditions are tested top to bottom and the first match wins, so any code that
        // ErrorCodeUtils.isNetworkError accepts gets the network page even if it equals one of the
        // constants checked below.
        when {
            // ---- 网络异常 ----
            ErrorCodeUtils.isNetworkError(code) -> {
                // Every branch passes error or an empty string when it is null, and a trailing 0.
                // Retry is shown only in the network, low-memory and fallback branches.
                TrackPanelUtil.trackException(
                    requestId,
                    "network_unreachable",
                    code,
                    error ?: "",
                    0
                )
                LogUtils.info(
                    "SummaryKitViewModel",
                    "[onFailed] trackException: requestId:$requestId, code=$code, error=$error"
                )
                // This is the only branch with isSaveToAudioVisible = true, so only network failures
                // offer a retry button.
                viewModel.errorPageLiveData.value = ErrorPageInfo(
                    viewModel.context.getString(R.string.no_network_tip),
                    code, isRetryVisible = true, isSaveToAudioVisible = true, hasSummaryData
                )
            }

            // ---- 内容安全 ----
            code == SummaryErrorCode.SUMMARY_CONTENT_SAFETY.code ||
            code == SummaryErrorCode.SUMMARY_CONTENT_SAFETY_OFFLINE.code -> {
                TrackPanelUtil.trackException(
                    requestId,
                    "risky_content",
                    code,
                    error ?: "",
                    0
                )
                LogUtils.info(
                    "SummaryKitViewModel",
                    "[onFailed] trackException: requestId:$requestId, code=$code, error=$error"
                )

                // The summary text and cached streamed content are dropped before the error page
                // appears, and the last ErrorPageInfo argument is fixed to false rather than
                // hasSummaryData.
                viewModel.summaryInfo?.summary = null
                viewModel.summaryInfo?.clearCacheStreamContent()
                viewModel.errorPageLiveData.value = ErrorPageInfo(
                    viewModel.context.getString(R.string.cur_content_not_support_summary),
                    code, isRetryVisible = false, isSaveToAudioVisible = false, false
                )
            }

            // ---- 导出禁止 ----
            code == SummaryErrorCode.SUMMARY_CONTENT_SAFETY_EXPORT.code ||
            code == SummaryErrorCode.SUMMARY_CONTENT_SAFETY_EXPORT_OFFLINE.code -> {
                TrackPanelUtil.trackException(
                    requestId,
                    "risky_content",
                    code,
                    error ?: "",
                    0
                )
                LogUtils.info(
                    "SummaryKitViewModel",
                    "[onFailed] trackException: requestId:$requestId, code=$code, error=$error"
                )

                viewModel.summaryInfo?.summary = null
                viewModel.summaryInfo?.clearCacheStreamContent()
                // The export branch clears the same in-memory summary and also calls
                // removeSummaryInfo with preProcessText, the text DataSourceRequest stored before
                // requesting.
                viewModel.removeSummaryInfo(viewModel.preProcessText)
                viewModel.errorPageLiveData.value = ErrorPageInfo(
                    viewModel.context.getString(CommonR.string.oppo_summary_timeout_error),
                    code, isRetryVisible = false, isSaveToAudioVisible = false, false
                )
            }

            // ---- 语言不支持 ----
            code == SummaryErrorCode.SUMMARY_NOT_SUPPORT_LANGUAGE.code -> {
                // Unsupported language is final for this text, so retry and save-to-audio are both
                // off.
                TrackPanelUtil.trackException(
                    requestId,
                    "language_not_support",
                    code,
                    error ?: "",
                    0
                )
                LogUtils.info(
                    "SummaryKitViewModel",
                    "[onFailed] trackException: requestId:$requestId, code=$code, error=$error"
                )

                viewModel.errorPageLiveData.value = ErrorPageInfo(
                    viewModel.context.getString(CommonR.string.summary_not_support),
                    code, isRetryVisible = false, isSaveToAudioVisible = false, hasSummaryData
                )
            }

            // ---- 文本过短 ----
            code == SummaryErrorCode.SUMMARY_FAIL_TEXT_SHORT.code -> {
                TrackPanelUtil.trackException(
                    requestId,
                    "input_too_short",
                    code,
                    error ?: "",
                    0
                )
                // lengthLimit in extras is accepted as an Int, or as a Double truncated toward
                // zero, for example 50.0 gives 50 and 49.9 gives 49. A missing key, a null extras
                // map or any other type gives null.
                val extraLengthLimit = when (val value = extras?.get("lengthLimit")) {
                    is Int -> value
                    is Double -> value.toInt()
                    else -> null
                }
                // The log prints the raw extras value, not the converted extraLengthLimit.
                LogUtils.info(
                    "SummaryKitViewModel",
                    "[onFailed] trackException: requestId:$requestId, code=$code, error=$error extraLengthLimit:${extras?.get("lengthLimit")}"
                )
                // A positive limit picks the plural form by count and also inserts the count, so
                // 50 yields the form for 50 with "50" substituted. A null, zero or negative limit
                // falls back to the generic content_too_short string.
                val tipStr = if (extraLengthLimit != null && extraLengthLimit > 0) {
                    viewModel.context.resources.getQuantityString(R.plurals.summary_too_few_words, extraLengthLimit, extraLengthLimit)
                } else {
                    viewModel.context.getString(CommonR.string.content_too_short)
                }
                viewModel.errorPageLiveData.value = ErrorPageInfo(
                    tipStr, code, isRetryVisible = false, isSaveToAudioVisible = false, hasSummaryData
                )
            }

            // ---- 主题不支持 ----
            code == SummaryErrorCode.SUMMARY_FAIL_THEME_NOT_SUPPORT.code -> {
                TrackPanelUtil.trackException(
                    requestId,
                    "content_not_support_theme",
                    code,
                    error ?: "",
                    0
                )
                LogUtils.info(
                    "SummaryKitViewModel",
                    "[onFailed] trackException: requestId:$requestId, code=$code, error=$error"
                )

                // No error page is set here; the message is shown as a toast instead. If a cached
                // summary exists for the same preProcessText, it is restored and shown.
                viewModel.toastLiveData.value =
                    viewModel.context.getString(R.string.theme_not_support_generate)
                // The toast is set first and errorPageLiveData is left untouched. Only when a
                // cache exists for preProcessText is the cached summary brought back.
                if (viewModel.checkHasDataCache(viewModel.preProcessText)) {
                    LogUtils.info("SummaryKitViewModel", "has data cache")
                    // The cached summaryInfo's sessionId replaces the one DataSourceRequest set,
                    // but only if it is non-null, and this happens before updateSummaryFromCache
                    // runs.
                    viewModel.summaryInfo?.sessionId?.let { viewModel.sessionId = it }
                    viewModel.updateSummaryFromCache()
                }
            }

            // ---- 模型不支持 ----
            code == SummaryErrorCode.LLM_NOT_SUPPORT_SUMMARY.code -> {
                TrackPanelUtil.trackException(
                    requestId,
                    "content_not_support_summary",
                    code,
                    error ?: "",
                    0
                )
                LogUtils.info(
                    "SummaryKitViewModel",
                    "[onFailed] trackException: requestId:$requestId, code=$code, error=$error"
                )

                // When VersionUtils.isFeatureDisabled is true, the generic server error text
                // replaces the content-not-supported text for the same code.
                val errorText = if (VersionUtils.isFeatureDisabled()) {
                    viewModel.context.getString(CommonR.string.summary_net_server_error)
                } else {
                    viewModel.context.getString(R.string.cur_content_not_support_summary)
                }
                viewModel.errorPageLiveData.value = ErrorPageInfo(
                    errorText, code, isRetryVisible = false, isSaveToAudioVisible = false, hasSummaryData
                )
            }

            // ---- 内存不足 ----
            code == SummaryErrorCode.UNAVAILABLE_LOW_MEMORY.code ||
            code == SummaryErrorCode.SUMMARY_LOW_MEMORY_ERROR.code ||
            code == SummaryErrorCode.GET_RUNTIME_FAILED.code -> {
                // Three codes share this page: low memory, the low-memory summary error and a
                // failed runtime fetch. Each gets retry enabled and save-to-audio off.
                TrackPanelUtil.trackException(
                    requestId,
                    "low_memory",
                    code,
                    error ?: "",
                    0
                )
                LogUtils.info(
                    "SummaryKitViewModel",
                    "[onFailed] trackException: requestId:$requestId, code=$code, error=$error"
                )

                // Low memory, runtime failure and the low-memory summary error allow retry but
                // show no button.
                viewModel.errorPageLiveData.value = ErrorPageInfo(
                    viewModel.context.getString(R.string.memory_not_enough),
                    code, isRetryVisible = true, isSaveToAudioVisible = false, hasSummaryData
                )
            }

            // ---- 摘要服务不可用 ----
            code == SummaryErrorCode.LLM_SERVICE_NOT_AVAILABLE.code -> {
                // An unavailable summary service gets its own message with retry and save-to-audio
                // both off.
                TrackPanelUtil.trackException(
                    requestId,
                    "service_not_available",
                    code,
                    error ?: "",
                    0
                )
                LogUtils.info(
                    "SummaryKitViewModel",
                    "[onFailed] trackException: requestId:$requestId, code=$code, error=$error"
                )

                viewModel.errorPageLiveData.value = ErrorPageInfo(
                    viewModel.context.getString(CommonR.string.summary_service_not_available),
                    code, isRetryVisible = false, isSaveToAudioVisible = false, hasSummaryData
                )
            }

            // ---- 默认兜底 ----
            else -> {
                // Any code not matched above is tracked as panel_process_fail and gets the server
                // exception page with retry enabled.
                TrackPanelUtil.trackException(
                    requestId,
                    "panel_process_fail",
                    code,
                    error ?: "",
                    0
                )
                LogUtils.info(
                    "SummaryKitViewModel",
                    "[onFailed] trackException: requestId:$requestId, code=$code, error=$error"
                )
                viewModel.errorPageLiveData.value = ErrorPageInfo(
                    viewModel.context.getString(R.string.server_exception),
                    code, isRetryVisible = true, isSaveToAudioVisible = false, hasSummaryData
                )
            }
        }
    }
}
