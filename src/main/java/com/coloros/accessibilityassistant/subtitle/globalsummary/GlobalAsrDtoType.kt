package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.google.gson.reflect.TypeToken

/**
 * 继承TypeToken，用于JSON 反序列化
 */
class GlobalAsrDtoType : TypeToken<GlobalAsrDto>() {}
