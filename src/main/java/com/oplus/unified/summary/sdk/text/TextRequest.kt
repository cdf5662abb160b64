/*
 * Defines a plain-text summary request that passes every shared setting to BaseSummaryRequest and
 * keeps only the input text and the retry count itself.
 */
package com.oplus.unified.summary.sdk.text

import com.oplus.unified.summary.sdk.common.BaseSummaryRequest

/**
 * Unlike the speech request, this type has no factories and is built by calling its constructor
 * directly. The content field is non-null, retryCount defaults to 0 and bizTag is fixed to an
 * empty string. The params argument reaches the base class as extends through an unchecked cast,
 * which changes only its static type and passes the same map object on.
 */
class TextRequest(
    sessionId : String,
    timeout : Long,
    inputLanguage: String?,
    outputLanguage: String?,
    summaryType: Int?,
    outputType: Int? = 0,
    outputContentType : Int = 0,
    enableTheme: Boolean? = false,
    themeVersion: String? = null,
    themeCode: Int? = null,
    enableEntityCombination: Boolean? = false,
    entityCombinationList: List<String>? = null,
    securityBizId: String? = null,
    isRetry: Boolean? = false,
    rejectRareInputLanguage: Boolean? = false,
    params: Map<String?, Any?>? = null,
    val content : String,
    val retryCount: Int? = 0
) : BaseSummaryRequest(
    bizTag = "",
    sessionId = sessionId,
    timeout = timeout,
    inputLanguage = inputLanguage,
    outputLanguage = outputLanguage,
    summaryType = summaryType,
    outputType = outputType,
    outputContentType = outputContentType,
    enableTheme = enableTheme,
    themeVersion = themeVersion,
    themeCode = themeCode,
    enableEntityCombination = enableEntityCombination,
    entityCombinationList = entityCombinationList,
    securityBizId = securityBizId,
    isRetry = isRetry,
    rejectRareInputLanguage = rejectRareInputLanguage,
    extends = @Suppress("UNCHECKED_CAST") (params as Map<String, Any>?)
)
