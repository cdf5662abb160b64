package com.oplus.accessibilityassistant.aikit.runtime

/**
 * 屏幕内容解析超时，无法生成内容
 */
class IllegalContentException : KitException("Parsing timeout, unable to generate content temporarily.")
