/*
 * Carries one round's input for theme-writing requests: the round number plus optional reference,
 * history, custom prompt and adjusted prompts.
 */
package com.oplus.ai.sdk.multimodal.request

/**
 * 请求内容
 */
class RequestContent(curRound: Int) {
    /**
     * The -1 default is replaced by curRound in init.
     */
    var currentRound: Int = -1

    /**
     * 参考内容
     */
    var referenceContent: ReferenceContentObj? = null

    /**
     * 历史聊天内容
     */
    var historyContents: List<String>? = null

    /**
     * 用户自定义提示语
     */
    var customPrompt: String? = null

    /**
     * AI相关参数，提示用户模板输入后，后端返回来的相关优化内容
     */
    var adjustPrompts: List<String>? = null

    init {
        currentRound = curRound
    }
}
