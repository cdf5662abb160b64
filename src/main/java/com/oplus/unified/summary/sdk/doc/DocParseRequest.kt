package com.oplus.unified.summary.sdk.doc

import com.oplus.unified.summary.sdk.common.BaseParseRequest
import com.oplus.unified.summary.sdk.common.Constants

/**
 * 文档解析请求
 */
class DocParseRequest (
    sessionId: String,
    timeout: Long,
    content: String,
    contentType: String,
    /**
     * 内容详细类型
     */
    contentDetailType: String?,
    inputLanguage: String? = "zh",
    outputLanguage: String? = "zh",
    val pdfType: Int? = 0,
    securityBizId: String? = null,
    params: Map<String, Any>? = null
) : BaseParseRequest(
    "", sessionId, timeout, Constants.BusinessGroup.BUSINESS_GROUP_FILE, content, contentType, contentDetailType, inputLanguage, outputLanguage,
    securityBizId = securityBizId, extends = params
) {
    /**
     * Each factory fixes contentType and puts a different thing in content: "fileUrl" takes a
     * local path or cloud URL, "pagedContent" takes markdown text, and "linkUrl" takes a web
     * address.
     */
    companion object {
        /**
         * 创建文件类型请求
         * @param sessionId 会话id,必填
         * @param filePath 文件资源路径，支持本地路径、云端url
         * @param contentDetailType 内容详细类型
         * @param timeout 超时时间
         * @param inputLanguage 输入语言
         * @param outputLanguage 输出语言
         * @param pdfType pdf类型，非pdf可不选择这个参数
         * @param securityBizId 源文上传时获得的 securityBizId 或 RIID. 调用方自行维护, null 表示未在源文接口上传
         * @param params 扩展参数
         */
        fun createFileRequest(
            sessionId: String,
            filePath: String,
            contentDetailType: String,
            timeout: Long,
            inputLanguage: String,
            outputLanguage: String? = "zh",
            pdfType: Int? = 0,
            securityBizId: String? = null,
            params: Map<String, Any>? = null
        ): DocParseRequest {
            // inputLanguage must be given here, although the constructor would default it to "zh".
            return DocParseRequest(
                sessionId, timeout, filePath, Constants.ContentType.FILE_URL, contentDetailType, inputLanguage, outputLanguage,
                pdfType, securityBizId, params
            )
        }

        /**
         * 创建一个markdown类型的请求
         * @param sessionId 会话id,必填
         * @param content markdown文本内容
         * @param timeout 超时时间
         * @param inputLanguage 输入语言
         * @param contentDetailType 内容详细类型
         * @param securityBizId 源文上传时获得的 securityBizId 或 RIID. 调用方自行维护, null 表示未在源文接口上传
         * @param outputLanguage 输出语言
         * @param params 扩展参数
         */
        fun createMarkdownRequest(
            sessionId: String,
            content: String,
            timeout: Long,
            inputLanguage: String,
            contentDetailType: String,
            outputLanguage: String? = "zh",
            securityBizId: String? = null,
            params: Map<String, Any>? = null
        ): DocParseRequest {
            // pdfType is skipped, so it keeps the constructor default 0. The later arguments must
            // be named, because pdfType sits between outputLanguage and securityBizId.
            return DocParseRequest(
                sessionId, timeout, content, Constants.ContentType.PAGED_CONTENT, contentDetailType,
                inputLanguage,
                outputLanguage,
                securityBizId = securityBizId,
                params = params
            )
        }

        fun createUrlRequest(
            sessionId: String,
            url: String,
            timeout: Long,
            inputLanguage: String,
            outputLanguage: String? = "zh",
            securityBizId: String? = null,
            params: Map<String, Any>? = null
        ): DocParseRequest {
            // contentDetailType is always null for link requests, and pdfType stays 0.
            return DocParseRequest(
                sessionId,
                timeout,
                url,
                Constants.ContentType.LINK_URL,
                null,
                inputLanguage,
                outputLanguage,
                securityBizId = securityBizId,
                params = params
            )
        }
    }
}
