/*
 * One content item of a request; only content is required, and contentType defaults to markdown.
 */
package com.oplus.unified.summary.sdk.common

data class BaseContent(
    val id: Int? = 0,
    val content: String,
    val contentType: String? = Constants.ContentType.MARKDOWN,
    val contentDetailType: String? = null,
    val speakerType: String? = null,
    val language: String? = null
)
