package com.oplus.accessibilityassistant.aikit.runtime

/**
 * 黑名单异常
 */
class BlackListException : KitException("This feature is currently not supported on this interface.")
