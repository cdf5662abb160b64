package com.oplus.unified.summary.sdk.process

import com.oplus.unified.summary.sdk.common.BaseContent
import com.oplus.unified.summary.sdk.common.BaseProcessRequest
import com.oplus.unified.summary.sdk.common.Constants

/**
 * 分享链接请求
 * @property[bizTag] 业务标识
 * @property[sessionId] 会话id
 * @property[timeout] 超时时间
 * @property[businessGroup] 业务分组
 * @property[contents] 上下文
 * @property[extend] 扩展字段
 */
class ShareLinkRequest(
    bizTag: String,
    sessionId: String,
    timeout: Long,
    businessGroup: String,
    contents: List<BaseContent>,
    extend: Map<String, Any>? = null,

) : BaseProcessRequest(
    bizTag = bizTag,
    sessionId = sessionId,
    timeout = timeout,
    businessGroup = businessGroup,
    contents = contents,
    params = mapOf(Constants.RequestParam.ACTION to Constants.Action.SUMMARY_SHARE),
    extend = extend,
)
