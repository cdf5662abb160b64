package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.RecordAsrDto
import com.google.gson.reflect.TypeToken

/**
 * 继承TypeToken，用于JSON 反序列化
 */
class RecordAsrDtoType : TypeToken<RecordAsrDto>() {}
