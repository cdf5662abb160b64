/*
 * Builds speech summary requests for three sources, video, phone and recording, through companion
 * factory functions. Each factory calls the primary constructor with a fixed businessGroup and
 * sets to null the source-specific fields that source does not use. Shared settings such as
 * session, timeout, languages, theme, entity combination, retry flags and params pass straight to
 * BaseSummaryRequest. The source-specific fields (abstractType, content, otherName, dialogs, audio
 * timing, retryCount, isPhoneTheme, businessGroup) are stored on this class. The factories hold no
 * state and need no call order, and each call returns a new instance.
 */
package com.oplus.unified.summary.sdk.speech

import com.oplus.unified.summary.sdk.common.BaseSummaryRequest

/**
 * Request for speech-based summaries. Parameters without val are passed on to BaseSummaryRequest;
 * the val ones are kept here. bizTag starts empty; the client sets its own. The constructor
 * defaults inputLanguage to "zh", but every factory below requires inputLanguage explicitly, so
 * that default applies only when the constructor is called directly. audioDuration, audioStartTime
 * and retryCount have no constructor default; the factories default them to 0.
 */
class SpeechSummaryRequest(
    sessionId : String,
    timeout : Long,
    summaryType: Int?,
    outputType: Int? = 0,
    outputContentType : Int = 0,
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
    params: Map<String?, Any?>? = null,
    val abstractType: String?,
    val content: String?, // 总结生成的主要输入文本
    val otherName: String?,
    val dialogs: List<DialogContent>?,
    val audioDuration: Int?,
    val audioStartTime: Int?,
    val retryCount: Int?,
    val isPhoneTheme : Boolean? = null,
    val businessGroup : String
) : BaseSummaryRequest(
    bizTag = "",
    sessionId = sessionId,
    timeout = timeout,
    summaryType = summaryType,
    outputType = outputType,
    outputContentType = outputContentType,
    inputLanguage = inputLanguage,
    outputLanguage = outputLanguage,
    enableTheme = enableTheme,
    themeVersion = themeVersion,
    themeCode = themeCode,
    enableEntityCombination = enableEntityCombination,
    entityCombinationList = entityCombinationList,
    securityBizId = securityBizId,
    isRetry = isRetry,
    rejectRareInputLanguage = rejectRareInputLanguage,
    extends = @Suppress("UNCHECKED_CAST") (params as Map<String, Any>?)
) {

    // Holds the constants and the three factories. Callers use a factory to get a request whose
    // businessGroup matches the fields it fills, but the constructor is public too, so nothing
    // here stops a caller from building a request with any businessGroup string and any mix of
    // fields.
    companion object {
        /**
         * The abstractType values are public so that callers can pass them to
         * createVideoSummaryRequest. Nothing in this file reads or checks them: the video factory
         * forwards abstractType as given, so any other string or null is also accepted.
         */
        const val ABSTRACT_TYPE_VIDEO = "video"
        const val ABSTRACT_TYPE_MEETING = "meeting"

        /**
         * The business group values are private and used only by the factories, one per factory:
         * createPhoneSummaryRequest sets "phone", createRecordSummaryRequest sets "recording" and
         * createVideoSummaryRequest sets "video".
         */
        private const val BUSINESS_GROUP_PHONE = "phone"
        private const val BUSINESS_GROUP_RECORDING = "recording"
        private const val BUSINESS_GROUP_VIDEO = "video"

        /**
         * 生成视频摘要请求。
         */
        fun createVideoSummaryRequest(
            sessionId : String,
            timeout : Long,
            otherName: String,
            dialogs: MutableList<DialogContent>,
            content: String?,
            abstractType: String?,
            inputLanguage: String?,
            outputLanguage: String?,
            summaryType: Int?,
            outputType: Int? = 0,
            outputContentType : Int = 0,
            enableTheme: Boolean? = false,
            themeVersion: String? = null,
            themeCode: Int? = null,
            audioDuration: Int? = 0,
            audioStartTime: Int? = 0,
            enableEntityCombination: Boolean? = false,
            entityCombinationList: MutableList<String>? = null,
            securityBizId: String? = null,
            isRetry: Boolean? = false,
            rejectRareInputLanguage: Boolean? = false,
            retryCount: Int? = 0,
            isPhoneTheme : Boolean? = null,
            params: Map<String?, Any?>? = null
        ): SpeechSummaryRequest {
            // The video factory is the only one that forwards content, abstractType, otherName and
            // dialogs together. Both content and abstractType may be null. The dialogs list is
            // stored as the same object the caller passed; it is typed MutableList here but held
            // as List.
            return SpeechSummaryRequest(
                sessionId = sessionId,
                timeout = timeout,
                outputType = outputType,
                outputContentType = outputContentType,
                summaryType = summaryType,
                inputLanguage = inputLanguage,
                outputLanguage = outputLanguage,
                enableTheme = enableTheme,
                themeVersion = themeVersion,
                themeCode = themeCode,
                enableEntityCombination = enableEntityCombination,
                entityCombinationList = entityCombinationList,
                securityBizId = securityBizId,
                isRetry = isRetry,
                rejectRareInputLanguage = rejectRareInputLanguage,
                params = params,
                abstractType = abstractType,
                content = content,
                otherName = otherName,
                dialogs = dialogs,
                audioDuration = audioDuration,
                audioStartTime = audioStartTime,
                retryCount = retryCount,
                isPhoneTheme = isPhoneTheme,
                businessGroup = BUSINESS_GROUP_VIDEO
            )
        }

        /**
         * 生成电话摘要请求
         */
        fun createPhoneSummaryRequest(
            sessionId : String,
            timeout : Long,
            otherName: String,
            dialogs: MutableList<DialogContent>,
            inputLanguage: String?,
            outputLanguage: String?,
            summaryType: Int?,
            outputType: Int? = 0,
            outputContentType : Int = 0,
            enableTheme: Boolean? = false,
            themeVersion: String? = null,
            themeCode: Int? = null,
            audioDuration: Int? = 0,
            audioStartTime: Int? = 0,
            enableEntityCombination: Boolean? = false,
            entityCombinationList: MutableList<String>? = null,
            securityBizId: String? = null,
            isRetry: Boolean? = false,
            rejectRareInputLanguage: Boolean? = false,
            retryCount: Int? = 0,
            isPhoneTheme : Boolean? = null,
            params: Map<String?, Any?>? = null
        ): SpeechSummaryRequest {
            // For a phone request, abstractType and content are forced to null whatever the caller
            // wants, so the input reaches the request only through otherName and dialogs. The
            // factory does not set isPhoneTheme on its own: it stays null unless the caller passes
            // it, just as in the other two factories. For example, a call with only the required
            // arguments yields outputType 0, outputContentType 0, enableTheme false, audioDuration
            // 0, audioStartTime 0, retryCount 0 and businessGroup "phone".
            return SpeechSummaryRequest(
                sessionId = sessionId,
                timeout = timeout,
                outputType = outputType,
                outputContentType = outputContentType,
                summaryType = summaryType,
                inputLanguage = inputLanguage,
                outputLanguage = outputLanguage,
                enableTheme = enableTheme,
                themeVersion = themeVersion,
                themeCode = themeCode,
                enableEntityCombination = enableEntityCombination,
                entityCombinationList = entityCombinationList,
                securityBizId = securityBizId,
                isRetry = isRetry,
                rejectRareInputLanguage = rejectRareInputLanguage,
                params = params,
                abstractType = null,
                content = null,
                otherName = otherName,
                dialogs = dialogs,
                audioDuration = audioDuration,
                audioStartTime = audioStartTime,
                retryCount = retryCount,
                isPhoneTheme = isPhoneTheme,
                businessGroup = BUSINESS_GROUP_PHONE
            )
        }

        /**
         * 生成录音摘要请求。
         */
        fun createRecordSummaryRequest(
            sessionId : String,
            timeout : Long,
            content: String,
            inputLanguage: String?,
            outputLanguage: String?,
            summaryType: Int?,
            outputType: Int? = 0,
            outputContentType : Int = 0,
            enableTheme: Boolean? = false,
            themeVersion: String? = null,
            themeCode: Int? = null,
            audioDuration: Int? = 0,
            audioStartTime: Int? = 0,
            enableEntityCombination: Boolean? = false,
            entityCombinationList: MutableList<String>? = null,
            securityBizId: String? = null,
            isRetry: Boolean? = false,
            rejectRareInputLanguage: Boolean? = false,
            retryCount: Int? = 0,
            isPhoneTheme : Boolean? = null,
            params: Map<String?, Any?>? = null
        ): SpeechSummaryRequest {
            // A recording request is the reverse of a phone request. It carries only content,
            // which must be non-null here, while otherName, dialogs and abstractType are set to
            // null. For example, passing sessionId "s1", timeout 30000, content "text",
            // inputLanguage "en", outputLanguage "en" and summaryType 1 gives a request with
            // businessGroup "recording", retryCount 0, audio timing 0 and isPhoneTheme null.
            return SpeechSummaryRequest(
                sessionId = sessionId,
                timeout = timeout,
                outputType = outputType,
                outputContentType = outputContentType,
                summaryType = summaryType,
                inputLanguage = inputLanguage,
                outputLanguage = outputLanguage,
                enableTheme = enableTheme,
                themeVersion = themeVersion,
                themeCode = themeCode,
                enableEntityCombination = enableEntityCombination,
                entityCombinationList = entityCombinationList,
                securityBizId = securityBizId,
                isRetry = isRetry,
                rejectRareInputLanguage = rejectRareInputLanguage,
                params = params,
                abstractType = null,
                content = content,
                otherName = null,
                dialogs = null,
                audioDuration = audioDuration,
                audioStartTime = audioStartTime,
                retryCount = retryCount,
                isPhoneTheme = isPhoneTheme,
                businessGroup = BUSINESS_GROUP_RECORDING
            )
        }
    }
}
