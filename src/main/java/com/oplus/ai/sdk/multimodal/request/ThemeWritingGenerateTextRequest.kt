/*
 * Describes a text-generation request for a theme template. It extends BaseRequest with the
 * request id and carries a RequestContent as its payload.
 */
package com.oplus.ai.sdk.multimodal.request

/**
 * 主题写作生成文本请求
 */
class ThemeWritingGenerateTextRequest(
    requestId: String,
    oversea: Boolean = false,
    eulerProjectId: String,
    platform: String,
    themeCode: Int,
    contents: RequestContent
) : BaseRequest(requestId) {
    /**
     * 是否海外
     */
    var oversea: Boolean = false

    var eulerProjectId: String

    /**
     * 平台
     * App：手机
     * 画板：PC
     */
    var platform: String

    /**
     * 模板种类
     */
    var themeCode: Int

    /**
     * 接口内容
     */
    var contents: RequestContent

    var extend: Map<String, Any> ?= null

    var language: String ?= null

    /**
     * Copies the constructor arguments into the properties. extend and language stay null until
     * the caller sets them.
     */
    init {
        this.oversea = oversea
        this.eulerProjectId = eulerProjectId
        this.platform = platform
        this.themeCode = themeCode
        this.contents = contents
    }
}
