package com.oplus.accessibilityassistant.aikit.runtime

/**
 * 已有程序运行异常
 */
class AnotherProcessesException : KitException("Writing assistant is already running, please close the existing process first.")
