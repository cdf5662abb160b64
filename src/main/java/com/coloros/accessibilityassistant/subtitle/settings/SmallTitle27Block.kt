package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class SmallTitle27Block(private val content: PrivacyPolicyContent) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = content.loadStringFor(R.string.privacy_info_detail_27)
        // Every call appends one newline-terminated line to the shared builder.
        content.textBuilder.append(text).append("\n")
        return text
    }
}
