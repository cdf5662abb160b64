package com.oplus.unified.summary.sdk.common

/**
 * @param bizTag 必填，业务tag
 * @param sessionId 必填，用户当前请求唯一标识
 * @param timeout 必填，请求超时时间
 */
abstract class BaseRequest(
    var bizTag: String,
    val sessionId: String,
    val timeout: Long
)
