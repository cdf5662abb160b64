/*
 * Carries one summary engine request. The constructor parameters fix what is asked for, while the
 * body fields such as progress, isFinished, summaryTip and retryCount hold mutable processing
 * state. Only the constructor values count toward identity, since equals, hashCode and toString
 * each read exactly those eighteen values. dialogContents turns the stored dialog entries into the
 * SDK's DialogContent list on demand.
 */
package com.coloros.translate.engine.callsummary.data

import com.oplus.unified.summary.sdk.speech.DialogContent

/**
 * @param type 请求类型
 * @param requestId 请求id
 * @param content 文本内容
 * @param url 识别链接
 * @param filePath 识别的文件地址
 * @param totalPages 文件的页数
 * @param contentDetailType 归类的业务标识
 * @param summaryType 主题类型
 * @param rejectRareInputLanguage 是否抑制生僻字输入，默认true
 * @param dialogInfo 会话内容
 * @param otherName 对方名称
 * @param inputLanguage 输入语言
 * @param isRetry 是否重试
 * @param audioDuration 音频时长
 * @param audioStartTime 音频时间
 * @param enableTrace 是否启用追踪
 * @param pdfType pdf导出类型
 * @param isPhoneTheme 是否手机端
 */
class AIServiceEngineRequest(
    val type: String = "",
    val requestId: String = "",
    val content: String = "",
    val url: String = "",
    val filePath: String = "",
    val totalPages: Int = 0,
    val contentDetailType: String = "",
    var summaryType : Int? = null,
    val rejectRareInputLanguage: Boolean = true,
    val dialogInfo: List<CallDialogInfo> = emptyList(),
    val otherName: String = "",
    val inputLanguage: String = "",
    var isRetry: Boolean = false,
    val audioDuration: Int = 0,
    val audioStartTime: Int = 0,
    val enableTrace: Boolean = false,
    val pdfType: Int = 0,
    val isPhoneTheme: Boolean =false,
) {
    /**
     *
     * 是否有效请求
     */
    val isValid = true

    /**
     * 识别结果
     */
    val recognizedText: String = ""

    /**
     * 所选主题的 themeCode，0 表示未选主题；SummaryModel 以它填请求的 themeCode
     */
    var progress: Int = 0

    /**
     * 是否处理完成
     */
    var isFinished = false

    var summaryTip: String? = null

    /**
     * 重试次数
     */
    var retryCount = 0

    /**
     * Builds a new list on every read, so changes to the returned list never reach dialogInfo.
     * Each CallDialogInfo id goes through toInt(), and content, timestamp and speakerType are
     * passed across as they are.
     */
    val dialogContents: MutableList<DialogContent> get() {
        // An empty dialogInfo yields a fresh empty list rather than a shared one.
        if (dialogInfo.isEmpty()) return mutableListOf()

        val contentList = mutableListOf<DialogContent>()
        dialogInfo.forEach {
            val dialogContent = DialogContent(
                id = it.id.toInt(), content = it.content,
                timestamp = it.timestamp, speakerType = it.speakerType
            )
            contentList.add(dialogContent)
        }
        return contentList
    }

    /**
     * Compares the eighteen constructor values only and ignores the body fields, so two requests
     * that differ only in progress, retryCount or isFinished are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AIServiceEngineRequest) return false

        if (type != other.type) return false
        if (requestId != other.requestId) return false
        if (content != other.content) return false
        if (url != other.url) return false
        if (filePath != other.filePath) return false
        if (totalPages != other.totalPages) return false
        if (contentDetailType != other.contentDetailType) return false
        if (summaryType != other.summaryType) return false
        if (rejectRareInputLanguage != other.rejectRareInputLanguage) return false
        if (dialogInfo != other.dialogInfo) return false
        if (otherName != other.otherName) return false
        if (inputLanguage != other.inputLanguage) return false
        if (isRetry != other.isRetry) return false
        if (audioDuration != other.audioDuration) return false
        if (audioStartTime != other.audioStartTime) return false
        if (enableTrace != other.enableTrace) return false
        if (pdfType != other.pdfType) return false
        if (isPhoneTheme != other.isPhoneTheme) return false

        return true
    }

    /**
     * Folds the same eighteen values as equals with the usual 31 multiplier, so equal requests
     * hash alike, and Int overflow simply wraps. summaryType and isRetry are vars, so changing
     * either alters the hash of a request already held as a HashSet element or HashMap key.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + requestId.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + filePath.hashCode()
        result = 31 * result + totalPages.hashCode()
        result = 31 * result + contentDetailType.hashCode()
        // A null summaryType contributes 0, which matches equals, where two nulls compare equal.
        result = 31 * result + (summaryType?.hashCode() ?: 0)
        result = 31 * result + rejectRareInputLanguage.hashCode()
        result = 31 * result + dialogInfo.hashCode()
        result = 31 * result + otherName.hashCode()
        result = 31 * result + inputLanguage.hashCode()
        result = 31 * result + isRetry.hashCode()
        result = 31 * result + audioDuration.hashCode()
        result = 31 * result + audioStartTime.hashCode()
        result = 31 * result + enableTrace.hashCode()
        result = 31 * result + pdfType.hashCode()
        result = 31 * result + isPhoneTheme.hashCode()
        return result
    }

    /**
     * Lists the constructor values only, and content and dialogInfo appear in full, so the string
     * can be long.
     */
    override fun toString(): String {
        return "AIServiceEngineRequest(type=$type, requestId=$requestId, content=$content, url=$url, filePath=$filePath, totalPages=$totalPages, contentDetailType=$contentDetailType, summaryType=$summaryType, rejectRareInputLanguage=$rejectRareInputLanguage, dialogInfo=$dialogInfo, otherName=$otherName, inputLanguage=$inputLanguage, isRetry=$isRetry, audioDuration=$audioDuration, audioStartTime=$audioStartTime, enableTrace=$enableTrace, pdfType=$pdfType, isPhoneTheme=$isPhoneTheme)"
    }
}
