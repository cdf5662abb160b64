/*
 * Builds document-summary requests on top of BaseSummaryRequest. The constructor hands the shared
 * summary options to the base class, with an empty string as the first argument, and keeps the
 * document-specific values (content, totalPages, contentType, contentDetailType, retryCount,
 * enableTrace, pdfType) as its own properties. Each companion factory fixes contentType to one
 * Constants.ContentType value and decides which caller string lands in content. Required and
 * defaulted constructor parameters are interleaved: outputLanguage, content, totalPages,
 * contentType and retryCount have no default. A direct positional call therefore has to supply
 * every argument up to retryCount.
 */
package com.oplus.unified.summary.sdk.doc

import com.oplus.unified.summary.sdk.common.BaseSummaryRequest
import com.oplus.unified.summary.sdk.common.Constants

/**
 * 文档摘要请求
 */
class DocSummaryRequest(
    sessionId: String,
    timeout: Long,
    /**
     * 摘要类型
     */
    summaryType: Int?,
    outputType: Int? = 0,
    outputContentType: Int? = 0,
    inputLanguage: String? = "zh",
    outputLanguage: String?,
    enableTheme: Boolean? = false,
    themeVersion: String? = null,
    themeCode: Int? = null,
    enableEntityCombination: Boolean? = false,
    entityCombinationList: List<String>? = null,
    securityBizId: String? = null,
    isRetry: Boolean? = false,
    rejectRareInputLanguage: Boolean? = false,
    params: Map<String, Any>? = null,
    /**
     * 入参内容, 待总结的文本内容, 当contentType为pagedContent时, 为包含分段和页码的完整json字符串数据.
     * 当contentType为fileUrl时, 填写摘要文件的本地文件完整路径+完整文件名（路径+文件名字+文件后缀名）.
     * 当contentType为task时, 入参为上一次请求id(任务跟踪号).
     * 当contentType为linkUrl时, 为要摘要的内容网页地址.
     */
    val content: String,
    /**
     * 字段描述：总页数
     */
    val totalPages: Int?,
    /**
     * 字段描述：入参内容类型
     */
    val contentType: String,
    /**
     * 字段描述：内容详细类型
     */
    val contentDetailType: String? = null,
    /**
     * 失败重试次数
     */
    val retryCount: Int?,

    val enableTrace: Boolean? = null,
    /**
     * pdf 类型
     */
    val pdfType: Int? = 0,
) : BaseSummaryRequest(
    "", sessionId, timeout, summaryType, outputType, outputContentType, inputLanguage,
    outputLanguage, enableTheme, themeVersion, themeCode, enableEntityCombination,
    entityCombinationList, securityBizId, isRetry, rejectRareInputLanguage, params
) {
    /**
     * The four factories only forward their arguments. What differs between them is what fills
     * content, whether totalPages is set, and where contentDetailType comes from. File and URL
     * requests take totalPages from the caller, while markdown and reference requests pass null.
     * contentDetailType comes from the caller for file and reference requests, defaults to
     * TYPE_DOC for markdown, and is always null for URL requests. Only createFileRequest and
     * createMarkdownRequest forward enableTrace and pdfType.
     */
    companion object {

        /**
         * 创建文件类型请求
         * @param sessionId 会话id
         * @param filePath 文件资源路径(包含了文件名字+扩展名)
         * @param totalPages 总页数
         * @param contentDetailType 内容详细类型
         * @param timeout 超时时间
         * @param inputLanguage 输入语言
         * @param outputLanguage 输出语言
         * @param summaryType 总结类型
         * @param enableTheme 是否使用主题模型
         * @param themeVersion 主题模型版本号
         * @param enableEntityCombination 是否使用实体模型
         * @param outputType 输出类型
         * @param outputContentType 输出内容类型
         * @param themeCode 主题模型类型
         * @param isRetry 是否重试总结
         * @param retryCount 失败重试次数
         * @param securityBizId 源文上传时获得的 securityBizId 或 RIID. 调用方自行维护, null 表示未在源文接口上传
         * @param pdfType pdf 类型
         */
        fun createFileRequest(
            sessionId: String,
            filePath: String,
            totalPages: Int,
            contentDetailType: String,
            timeout: Long,
            inputLanguage: String?,
            outputLanguage: String?,
            summaryType: Int?,
            outputType: Int? = 0,
            outputContentType: Int? = 0,
            enableTheme: Boolean? = false,
            themeVersion: String? = null,
            themeCode: Int? = null,
            enableEntityCombination: Boolean? = false,
            entityCombinationList: List<String>? = null,
            securityBizId: String? = null,
            isRetry: Boolean? = false,
            retryCount: Int? = 0,
            rejectRareInputLanguage: Boolean? = false,
            params: Map<String, Any>? = null,
            enableTrace: Boolean? = null,
            pdfType: Int? = 0
        ): DocSummaryRequest {
            // The call is positional, so its order must match the constructor exactly: the 16
            // base-class values first, then content, totalPages, contentType, contentDetailType,
            // retryCount, enableTrace and pdfType. Several neighbours share a type, such as the
            // three Int? values summaryType, outputType and outputContentType. Swapping any of
            // those still compiles and silently sends the wrong value. For example, filePath
            // "/a/report.pdf" with totalPages 12 produces content "/a/report.pdf", totalPages 12
            // and contentType FILE_URL.
            return DocSummaryRequest(
                sessionId,
                timeout,
                summaryType,
                outputType,
                outputContentType,
                inputLanguage,
                outputLanguage,
                enableTheme,
                themeVersion,
                themeCode,
                enableEntityCombination,
                entityCombinationList,
                securityBizId,
                isRetry,
                rejectRareInputLanguage,
                params,
                filePath,
                totalPages,
                Constants.ContentType.FILE_URL,
                contentDetailType,
                retryCount,
                enableTrace,
                pdfType
            )
        }

        /**
         * 创建markdown类型请求
         * @param sessionId 会话id
         * @param timeout 超时时间
         * @param content 总结内容，如: markdown文本
         * @param inputLanguage 输入语言
         * @param outputLanguage 输出语言
         * @param summaryType 总结类型
         * @param enableTheme 是否使用主题模型
         * @param themeVersion 主题模型版本号
         * @param enableEntityCombination 是否使用实体模型
         * @param outputType 输出类型
         * @param outputContentType 输出内容类型
         * @param themeCode 主题模型类型
         * @param isRetry 是否重试总结
         * @param retryCount 失败重试次数
         * @param securityBizId 源文上传时获得的 securityBizId 或 RIID. 调用方自行维护, null 表示未在源文接口上传
         * @param pdfType pdf 类型
         */
        fun createMarkdownRequest(
            sessionId: String,
            timeout: Long,
            content: String,
            summaryType: Int?,
            inputLanguage: String?,
            outputLanguage: String?,
            contentDetailType: String = Constants.ContentDetailType.TYPE_DOC,
            outputType: Int? = 0,
            outputContentType: Int? = 0,
            enableTheme: Boolean? = false,
            themeVersion: String? = null,
            themeCode: Int? = null,
            enableEntityCombination: Boolean? = false,
            entityCombinationList: List<String>? = null,
            securityBizId: String? = null,
            isRetry: Boolean? = false,
            retryCount: Int? = 0,
            rejectRareInputLanguage: Boolean? = false,
            enableTrace: Boolean? = null,
            params: Map<String, Any>? = null,
            pdfType: Int? = 0
        ): DocSummaryRequest {
            // The markdown text goes into content under PAGED_CONTENT, and totalPages is null
            // because no page count is taken here. In this factory's signature enableTrace comes
            // before params, whereas createFileRequest has params before enableTrace. A caller
            // passing these positionally cannot switch factories without reordering them.
            return DocSummaryRequest(
                sessionId,
                timeout,
                summaryType,
                outputType,
                outputContentType,
                inputLanguage,
                outputLanguage,
                enableTheme,
                themeVersion,
                themeCode,
                enableEntityCombination,
                entityCombinationList,
                securityBizId,
                isRetry,
                rejectRareInputLanguage,
                params,
                content,
                null,
                Constants.ContentType.PAGED_CONTENT,
                contentDetailType,
                retryCount,
                enableTrace,
                pdfType
            )
        }

        /**
         * 创建任务引用类型请求
         * @param sessionId 会话id
         * @param timeout 超时时间
         * @param taskID 任务ID
         * @param inputLanguage 输入语言
         * @param outputLanguage 输出语言
         * @param summaryType 总结类型
         * @param enableTheme 是否使用主题模型
         * @param themeVersion 主题模型版本号
         * @param enableEntityCombination 是否使用实体模型
         * @param outputType 输出类型
         * @param outputContentType 输出内容类型
         * @param themeCode 主题模型类型
         * @param isRetry 是否重试总结
         * @param retryCount 失败重试次数
         */
        fun createReferenceRequest(
            sessionId: String,
            timeout: Long,
            taskID: String,
            contentDetailType: String,
            inputLanguage: String?,
            outputLanguage: String?,
            summaryType: Int?,
            outputType: Int? = 0,
            outputContentType: Int? = 0,
            enableTheme: Boolean? = false,
            themeVersion: String? = null,
            themeCode: Int? = null,
            enableEntityCombination: Boolean? = false,
            entityCombinationList: List<String>? = null,
            securityBizId: String? = null,
            isRetry: Boolean? = false,
            retryCount: Int? = 0,
            rejectRareInputLanguage: Boolean? = false,
            params: Map<String, Any>? = null
        ): DocSummaryRequest {
            // The task id is sent as content with contentType TASK, and totalPages is null. The
            // argument list stops at retryCount, so enableTrace takes the constructor default null
            // and pdfType takes 0. The securityBizId and contentDetailType given by the caller are
            // still forwarded unchanged.
            return DocSummaryRequest(
                sessionId,
                timeout,
                summaryType,
                outputType,
                outputContentType,
                inputLanguage,
                outputLanguage,
                enableTheme,
                themeVersion,
                themeCode,
                enableEntityCombination,
                entityCombinationList,
                securityBizId,
                isRetry,
                rejectRareInputLanguage,
                params,
                taskID,
                null,
                Constants.ContentType.TASK,
                contentDetailType,
                retryCount,
            )
        }



        /**
         * Wraps a web address as the summary content. It has no contentDetailType parameter, so
         * such requests always carry null for that field. totalPages is required, the same as for
         * file requests.
         */
        fun createUrlRequest(
            sessionId: String,
            url: String,
            totalPages: Int,
            timeout: Long,
            inputLanguage: String?,
            outputLanguage: String?,
            summaryType: Int?,
            outputType: Int? = 0,
            outputContentType: Int? = 0,
            enableTheme: Boolean? = false,
            themeVersion: String? = null,
            themeCode: Int? = null,
            enableEntityCombination: Boolean? = false,
            entityCombinationList: List<String>? = null,
            securityBizId: String? = null,
            isRetry: Boolean? = false,
            retryCount: Int? = 0,
            rejectRareInputLanguage: Boolean? = false,
            params: Map<String, Any>? = null
        ): DocSummaryRequest {
            // The url becomes content with contentType LINK_URL. Because nothing is passed after
            // retryCount, enableTrace ends up null and pdfType ends up 0 whatever the caller
            // wants, since this factory exposes neither value.
            return DocSummaryRequest(
                sessionId,
                timeout,
                summaryType,
                outputType,
                outputContentType,
                inputLanguage,
                outputLanguage,
                enableTheme,
                themeVersion,
                themeCode,
                enableEntityCombination,
                entityCombinationList,
                securityBizId,
                isRetry,
                rejectRareInputLanguage,
                params,
                url,
                totalPages,
                Constants.ContentType.LINK_URL,
                null,
                retryCount
            )
        }
    }
}
