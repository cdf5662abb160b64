package com.oplus.unified.summary.sdk.process

import com.oplus.unified.summary.sdk.common.BaseContent
import com.oplus.unified.summary.sdk.common.BaseProcessRequest
import com.oplus.unified.summary.sdk.common.Constants

/**
 * the request data for entity composition.
 *
 * @param bizTag the biz tag.
 * @param sessionId the session id.
 * @param timeout the timeout.
 * @param businessGroup the business group.
 * @param contents the contents.
 * @param extend the extend info.
 */
class EntityCompositionRequest(
    bizTag: String,
    sessionId: String,
    timeout: Long,
    businessGroup: String,
    contents: List<BaseContent>,
    extend: Map<String, Any>? = null
) : BaseProcessRequest(
    bizTag = bizTag,
    sessionId = sessionId,
    timeout = timeout,
    businessGroup = businessGroup,
    contents = contents,
    params = mapOf(Constants.RequestParam.ACTION to Constants.Action.ENTITY_COMPOSITION),
    extend = extend
)
