package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class PrivacyDetail15Block(private val content: PrivacyPolicyContent) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = content.loadStringFor(R.string.privacy_info_detail_15)
        content.textBuilder.append(text).append("\n")
        // Builder keeps the raw string; only the displayed copy goes through formatDetailText.
        return content.formatDetailText(text)
    }
}
