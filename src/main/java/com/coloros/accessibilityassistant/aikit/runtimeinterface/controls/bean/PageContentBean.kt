/*
 * Read-only view over an optional Bundle in which each property reads one key on every access, and
 * sessionId is computed once and then kept. A separate TextBean holds the content to process. It
 * is set either directly by setText or derived by initOplusAppTextBundle from the bundle's type,
 * url and content.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface.controls.bean

import android.os.Bundle
import androidx.annotation.Keep
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import java.util.UUID

/**
 * pdf等page类型的内容bean
 */
@Keep
data class PageContentBean(val oplusContent: Bundle?= null) {

    companion object {
        const val TAG = "PageContentBean"
    }

    // oplusContent key值
    val sessionId: String by lazy {
        // Without a "sessionId" string, a random UUID is generated once and kept, so repeated
        // reads agree, but a copy gets its own UUID.
        oplusContent?.getString("sessionId") ?: UUID.randomUUID().toString() }
    private val oplusAppTextContent: String?
        get() = oplusContent?.getString("content")
    val oplusAppContentType: String?
        get() = oplusContent?.getString("type")
    val oplusAppInputType: String?
        get() = oplusContent?.getString("inputType")
    /**
     * Bundle.getInt returns 0 for a missing key, so the elvis default only matters when the bundle
     * itself is null; the Boolean properties behave the same way with false.
     */
    val pdfType: Int
        get() = oplusContent?.getInt("pdfType") ?: 0
    val inputLanguage: String?
        get() = oplusContent?.getString("inputLanguage")
    val outputLanguage: String?
        get() = oplusContent?.getString("outputLanguage")
    val isNeedGeneratingData: Boolean
        get() = oplusContent?.getBoolean("needGeneratingData") ?: false

    val isSupportMini: Boolean
        get() = oplusContent?.getBoolean("supportMini") ?: false

    /**
     * Null only when the bundle is null; a missing key in an existing bundle gives 0.
     */
    val miniTokenCount: Int?
        get() = oplusContent?.getInt("miniTokenCount")

    val isShowInsertOrReplace: Int?
        get() = oplusContent?.getInt("insertOrReplace")

    val isSupportTraceSrc: Boolean
        get() = oplusContent?.getBoolean("needTrace") ?: false

    val sourcePackage: String?
        get() = oplusContent?.getString("sourcePackage")

    val sourceTitle: String?
        get() = oplusContent?.getString("sourceTitle")

    val sourceLink: String?
        get() = oplusContent?.getString("sourceLink")

    val pageNum: Int
        get() = oplusContent?.getInt("pageNum") ?: 0

    val securityProductId: String?
        get() = oplusContent?.getString("securityProductId")

    //uri相关
    val fileTitle: String?
        get() = oplusContent?.getString("title")
    val fileUri: String?
        get() = oplusContent?.getString("url")

    /**
     * Not a constructor property, so equals, hashCode, toString and copy all ignore it.
     */
    private var textBean: TextBean? = null

    fun getText() : TextBean? {
        return textBean
    }

    fun setText(message: String?) {
        // A null message clears the text; otherwise the text is stored as plain content with isUri
        // false.
        textBean = message?.let { TextBean(false, it) }
    }

    /**
     * 支持将文本内容和URL内容转成PageContentBean的TextBean
     */
    fun initOplusAppTextBundle() {
        if (oplusContent == null) {
            return
        }
        // force uri = true when content type is pdf
        val contentType = oplusAppContentType
        // A null or empty type returns early and leaves any existing textBean unchanged.
        if (contentType.isNullOrEmpty()) {
            LogUtils.i(TAG, "initOplusAppTextBundle: contentType isNullOrEmpty ")
            return
        }
        // For "pdf", the url becomes URI content only if it is non-empty; otherwise textBean is
        // kept. For other types, "content" is stored as is. Example: type "txt" with no content
        // gives TextBean(false, "").
        if (contentType == "pdf") {
            if (!fileUri.isNullOrEmpty()) {
                textBean = TextBean(true, fileUri ?: "")
            }
        } else {
            textBean = TextBean(false, oplusAppTextContent?: "")
        }
    }
}
