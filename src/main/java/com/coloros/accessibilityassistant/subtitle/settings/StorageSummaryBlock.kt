package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class StorageSummaryBlock(private val content: PrivacyPolicyContent) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = content.loadStringFor(R.string.domestic_privacy_content_storage_dot_item_summary)
        content.textBuilder.append(text).append("\n")
        // Displayed through formatItemText; the builder keeps the unformatted summary plus a
        // newline.
        return content.formatItemText(text)
    }
}
