package com.coloros.accessibilityassistant.aikit.runtimeinterface.controls.bean

import androidx.annotation.Keep

/**
 * 文本bean
 */
@Keep
data class TextBean(val isUri: Boolean, val content: String)
