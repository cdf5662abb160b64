package com.oplus.accessibilityassistant.aikit.runtime

/**
 * 导表异常
 */
class ExportException : KitException("Export exception.")
