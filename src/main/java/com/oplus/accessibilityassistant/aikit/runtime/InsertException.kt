package com.oplus.accessibilityassistant.aikit.runtime

/**
 * 已复制异常
 */
class InsertException : KitException("Already copied, please paste manually.")
