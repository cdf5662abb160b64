/*
 * Groups fixed string keys and values into nested objects by role: a request parameter name,
 * content types, file detail types, business groups, action names and mind map content types. The
 * same string can appear in more than one group, so a bare value does not show which group it came
 * from.
 */
package com.oplus.unified.summary.sdk.common

object Constants {
    /**
     * 请求参数
     */
    object RequestParam {

        const val ACTION = "action"
    }

    object ContentType {

        const val TEXT = "text"
        const val PICTURE = "picture"

        const val LINK_URL = "linkUrl"

        const val URL = "url"
        const val FILE = "file"
        const val MARKDOWN = "markdown"

        const val PAGED_CONTENT = "pagedContent"
        const val TASK = "task"

        const val FILE_URL = "fileUrl"
    }

    object ContentDetailType {

        const val TYPE_PDF = "pdf"
        const val TYPE_DOC = "doc"
        const val TYPE_DOCX = "docx"
    }


    /**
     * 大类型
     */
    object BusinessGroup {

        /**
         * The values file, text and pdf equal ContentType.FILE, ContentType.TEXT and
         * ContentDetailType.TYPE_PDF, so a compared string must be read from a known field.
         */
        const val BUSINESS_GROUP_FILE = "file"
        const val BUSINESS_GROUP_PHONE = "phone"
        const val BUSINESS_GROUP_VIDEO = "video"
        const val BUSINESS_GROUP_RECORDING = "recording"
        const val BUSINESS_GROUP_PDF = "pdf"
        const val BUSINESS_GROUP_TEXT = "text"
    }

    object Action {

        const val GET_SUPPORT_LANGUAGES = "getSupportLanguages"
        const val PARSE_PROGRESS = "parseProgress"
        const val SUMMARY_SHARE = "summaryShare"
        const val FILE_UPLOAD = "fileUpload"
        const val ENTITY_COMPOSITION = "entityComposition"
    }

    /**
     * Names and values differ here: TEXT_TYPE holds md and DOC_TYPE holds link.
     */
    object MindMapContentType {
        // 思维导图 请求内容类型
        // 文本
        const val TEXT_TYPE = "md"
        // 链接
        const val DOC_TYPE = "link"
        // 笔记
        const val NOTES_TYPE = "notes"
    }
}
