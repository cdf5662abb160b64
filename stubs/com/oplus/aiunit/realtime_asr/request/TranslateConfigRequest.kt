package com.oplus.aiunit.realtime_asr.request

/**
 * The realtime ASR SDK's config request is the same request as the summary SDK's bundled
 * com.oplus.aiunit.speech.summary.config.TranslateConfigRequest (requestId, extend): joined to it.
 */
typealias TranslateConfigRequest = com.oplus.aiunit.speech.summary.config.TranslateConfigRequest
