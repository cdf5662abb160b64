/*
 * Describes a request for the template list, keyed by language and the oversea flag.
 */
package com.oplus.ai.sdk.multimodal.request

/**
 * 获取模板列表
 */
class ThemeWritingQueryThemeRequest(requestId: String, language: String,oversea: Boolean = false
) : BaseRequest(requestId) {

    var oversea: Boolean = false
    /**
     * Optional, and stays null unless assigned.
     */
    var version:String ?= null
    var extend: Map<String, Any> ?= null
    var language: String
    init {
        this.oversea = oversea
        this.language = language
    }
}
