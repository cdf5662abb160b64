package com.coloros.accessibilityassistant.aikit.common.utils.ext

import com.google.gson.reflect.TypeToken

/**
 * 提供 List<Any> 类型的 TypeToken。
 */
class ToJsonElementListType : TypeToken<List<Any>>()
