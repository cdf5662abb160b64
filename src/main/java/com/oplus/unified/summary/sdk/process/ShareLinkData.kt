package com.oplus.unified.summary.sdk.process

/**
 * 分享链接数据
 * @property[shareLink]分享链接
 */
data class ShareLinkData(
    val shareLink: String,
)
