package com.oplus.unified.summary.sdk.process

import com.oplus.unified.summary.sdk.common.BaseProcessRequest
import com.oplus.unified.summary.sdk.common.Constants

/**
 * 获取模型支持的语言列表
 * @property[bizTag] 业务标识
 * @property[sessionId] 会话id
 * @property[timeout] 超时时间
 * @property[businessGroup] 业务分组
 * @property[extend] 扩展字段
 */
class SupportLanguagesRequest(
    bizTag: String,
    sessionId: String,
    timeout: Long,
    businessGroup: String,
    extend:Map<String, Any>? = null,
) : BaseProcessRequest(
    bizTag = bizTag,
    sessionId = sessionId,
    timeout = timeout,
    businessGroup = businessGroup,
    contents = null,
    params = mapOf(Constants.RequestParam.ACTION to Constants.Action.GET_SUPPORT_LANGUAGES),
    extend = extend,
)
