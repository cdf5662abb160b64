package com.oplus.accessibilityassistant.aikit.runtime

/**
 * 识屏异常: 未达到填充条件
 */
class IdentificationScreenException : KitException("No valid content detected, random text will be generated.")
