/*
 * Copies text to the system clipboard through the shared ClipboardUtils and logs only the text's
 * length, never the content itself. copyWithTip then shows a toast, defaulting to the "content
 * copied" string. copyToClipboard stays silent on success. With empty input, both skip the
 * clipboard and show the default copied tip.
 */
package app.share

import android.content.Context
import android.text.TextUtils
import com.coloros.accessibilityassistant.aikit.common.base.KitToast
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.ClipboardUtils
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils

/**
 * 复制文本到剪贴板，并展示指定文本的 Toast
 */
fun copyWithTip(context: Context, str: String, tipRes: Int = R.string.content_copied_tip) {
    LogUtils.d("ClipboardUtils", "copyToClipboard: ${str.length}")
    // When the input is empty, the clipboard is left unchanged and the default tip is shown even
    // if the caller passed a different tipRes.
    if (TextUtils.isEmpty(str)) {
        val toast = KitToast(context)
        toast.show(context.getString(R.string.content_copied_tip))
        return
    }
    ClipboardUtils.copyTextToClipboard(context, str)
    KitToast(context).show(context.getString(tipRes))
}

/**
 * 复制文本到剪贴板
 */
fun copyToClipboard(context: Context, str: String) {
    LogUtils.d("ClipboardUtils", "copyToClipboard: ${str.length}")
    // This is the only case in which copyToClipboard shows a toast; a successful copy shows
    // nothing.
    if (TextUtils.isEmpty(str)) {
        val toast = KitToast(context)
        toast.show(context.getString(R.string.content_copied_tip))
        return
    }
    ClipboardUtils.copyTextToClipboard(context, str)
}
