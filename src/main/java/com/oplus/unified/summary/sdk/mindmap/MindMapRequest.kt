/*
 * Builds requests for mind-map generation on top of the shared summary request base, passing an
 * empty string as the base's first argument and forwarding the common summary options unchanged.
 * Three companion factories create instances that differ only in content type: one fixed to
 * DOC_TYPE, one fixed to TEXT_TYPE, and one that takes the type from the caller. Each factory
 * defaults the input language to "auto" rather than the constructor's "zh", turns entity
 * combination off, and leaves theme, security and rare-language options at the constructor
 * defaults.
 */
package com.oplus.unified.summary.sdk.mindmap

import com.oplus.unified.summary.sdk.common.BaseSummaryRequest

/**
 * Only contentType, content and fileName become properties of this class. All other parameters go
 * positionally to the base constructor, so the order in the super call must match the base
 * parameter order exactly.
 */
class MindMapRequest(
    sessionId: String,
    timeout: Long,
    summaryType: Int? = 0,
    outputType: Int? = 0,
    outputContentType: Int =0,//0:全部输出;1:只输出思维导图文件路径
    inputLanguage: String? = "zh",
    outputLanguage: String?,
    enableTheme: Boolean? = false,
    themeVersion: String? = null,
    themeCode: Int? = null,
    enableEntityCombination: Boolean? = false,
    entityCombinationList: List<String>? = null,
    securityBizId: String? = null,
    isRetry: Boolean? = false,
    rejectRareInputLanguage: Boolean? = false,
    params: Map<String, Any>? = null,
    val contentType: String,
    val content: String,
    val fileName: String?,
) : BaseSummaryRequest(
    "", sessionId, timeout,
    summaryType, outputType,
    outputContentType,
    inputLanguage, outputLanguage, enableTheme,
    themeVersion, themeCode,
    enableEntityCombination, entityCombinationList,
    securityBizId,
    isRetry, rejectRareInputLanguage, params
) {
    companion object {
        private const val DOC_TYPE = "link"
        private const val NOTES_TYPE = "notes"
        private const val TEXT_TYPE = "md"

        /**
         * Tags the request with DOC_TYPE. fileName is non-null here even though the constructor
         * accepts null.
         */
        fun createDocRequest(
            sessionId: String,
            timeout: Long,
            content: String,
            fileName: String,
            outputLanguage: String? = null,
            inputLanguage: String? = "auto",
            summaryType: Int? = 0,
            outputType: Int? = 0,
            isRetry: Boolean? = false,
            map: Map<String, Any>? = null
        ): MindMapRequest {
            // outputContentType is not passed, so it stays 0 (full output).
            // enableEntityCombination is set to false explicitly, which is the same as the
            // constructor default.
            return MindMapRequest(
                sessionId = sessionId,
                timeout = timeout,
                summaryType = summaryType,
                outputType = outputType,
                inputLanguage = inputLanguage,
                outputLanguage = outputLanguage,
                enableEntityCombination = false,
                isRetry = isRetry,
                params = map,
                contentType = DOC_TYPE,
                content = content,
                fileName = fileName
            )
        }

        /**
         * Same as createDocRequest except that the content is tagged with TEXT_TYPE.
         */
        fun createTextRequest(
            sessionId: String,
            timeout: Long,
            content: String,
            fileName: String,
            outputLanguage: String? = null,
            inputLanguage: String? = "auto",
            summaryType: Int? = 0,
            outputType: Int? = 0,
            isRetry: Boolean? = false,
            map: Map<String, Any>? = null
        ): MindMapRequest {
            return MindMapRequest(
                sessionId = sessionId,
                timeout = timeout,
                summaryType = summaryType,
                outputType = outputType,
                inputLanguage = inputLanguage,
                outputLanguage = outputLanguage,
                enableEntityCombination = false,
                isRetry = isRetry,
                params = map,
                contentType = TEXT_TYPE,
                content = content,
                fileName = fileName
            )
        }

        /**
         * contentType is forwarded without any check, so a value outside the companion constants
         * is accepted as is.
         */
        fun createMindMapRequest(
            sessionId: String,
            timeout: Long,
            content: String,
            fileName: String,
            contentType: String,
            outputLanguage: String? = null,
            inputLanguage: String? = "auto",
            summaryType: Int? = 0,
            outputType: Int? = 0,
            isRetry: Boolean? = false,
            map: Map<String, Any>? = null
        ): MindMapRequest {
            return MindMapRequest(
                sessionId = sessionId,
                timeout = timeout,
                summaryType = summaryType,
                outputType = outputType,
                inputLanguage = inputLanguage,
                outputLanguage = outputLanguage,
                enableEntityCombination = false,
                isRetry = isRetry,
                params = map,
                contentType = contentType,
                content = content,
                fileName = fileName
            )
        }
    }
}
