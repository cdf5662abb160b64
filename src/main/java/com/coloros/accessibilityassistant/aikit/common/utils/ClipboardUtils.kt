/*
 * Puts text on the system clipboard, either as an HTML clip with a plain-text fallback and a
 * markdown flag in its description extras, or as plain text only; any exception is caught and
 * logged rather than thrown.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils.logError
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.PersistableBundle

object ClipboardUtils {
    @JvmStatic
    fun copyHtmlToClipboard(context: Context, text: String?, html: String?) {
        runCatching {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // ClipData.newHtmlText 的 text 为纯文本内容，htmlText 为 HTML 内容
            // 不支持 HTML 的应用使用纯文本，支持 HTML 的应用使用 HTML
            val clip = ClipData.newHtmlText("label", text, html)
            // 再设置拷贝时可携带的自定义数据
            val extras = PersistableBundle().apply {
                // The flag travels with the clip description, so readers of the clip can check for
                // it alongside the MIME types.
                putBoolean("markdown", true)
            }
            clip.description.extras = extras

            // 设置剪贴板内容
            clipboard.setPrimaryClip(clip)
        }.onFailure {
            logError("CopyUtils", "copyTextAndMarkDownToClipboard error=$it")
        }
    }

    @JvmStatic
    fun copyTextToClipboard(context: Context, text: String?) {
        runCatching {
            // Unlike the HTML variant, a service that is not a ClipboardManager gives null here
            // and the copy is skipped without raising.
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("label", text)
            clipboard?.setPrimaryClip(clip)
        }.onFailure {
            logError("CopyUtils", "copyTextToClipboard error=$it")
        }
    }
}
