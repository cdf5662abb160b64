package com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache

/**
 * 描述：业务参数
 */
data class GlobalBusinessValue(val type: RecordCacheType, val callId: String, var showRecordingToast: Boolean = false)
