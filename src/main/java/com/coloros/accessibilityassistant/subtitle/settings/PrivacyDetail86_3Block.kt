package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class PrivacyDetail86_3Block(private val content: PrivacyPolicyContent) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = content.loadStringFor(R.string.privacy_info_detail_86_3)
        content.textBuilder.append(text).append("\n")
        // Builder receives the raw text; formatItemText styles only what the view displays.
        return content.formatItemText(text)
    }
}
