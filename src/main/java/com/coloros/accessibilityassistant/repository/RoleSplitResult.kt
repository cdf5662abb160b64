/*
 * Holds a role label with its content, saved translation and original text.
 */
package com.coloros.accessibilityassistant.repository

data class RoleSplitResult(
    var role: String, // 角色
    var content: String,
    var savedContent: String?, // 保存的译文
    var orginContent: String, // 原文
    var saveOriginContent: String
)
