package com.coloros.accessibilityassistant.aikit.common.utils

import com.google.gson.reflect.TypeToken

/**
 * 用于使用泛型的 TypeToken。
 *
 * Gson TypeToken 的代理类。
 */
class ParseArrayTypeToken : TypeToken<List<Any>>()
