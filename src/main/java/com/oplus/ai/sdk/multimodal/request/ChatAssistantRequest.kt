package com.oplus.ai.sdk.multimodal.request

/**
 * oversea has a default but comes before required parameters, so omitting it needs named
 * arguments. The optional fields in the class body start null.
 */
class ChatAssistantRequest(
    requestId: String,

    // 是否海外
    var oversea: Boolean = false,

    // Euler上的project id
    var eulerProjectId: String,

    // Euler上图片理解的project id
    var eulerImageProjectId: String,

    // 平台
    var platform: String,

    // 语言
    var language: String,

    // 图片
    var images: List<String>,

    // 图片扩展名
    var imageExts: List<String>,

    // 图片是否为截屏
    var isScreenShots: List<Boolean>
) : BaseRequest(
    requestId = requestId
) {
    // 重试次数
    var retryCount: Int? = null

    // 平台名称
    var platformName: String? = null

    // 输入的素材
    var inputTexts: List<String>? = null

    // 创作时的原文
    var writingHistories: List<String>? = null

    // 屏幕文案段落
    var screenTexts: List<String>? = null

    // 扩展参数
    var extend: Map<String, Any>? = null

    // 指定prompt
    var customPrompt: String? = null
}
