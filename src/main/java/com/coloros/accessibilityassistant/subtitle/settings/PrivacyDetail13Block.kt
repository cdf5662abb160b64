package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class PrivacyDetail13Block(private val content: PrivacyPolicyContent) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = content.loadStringFor(R.string.privacy_info_detail_13)
        // A second invoke appends this line again; nothing here removes duplicates.
        content.textBuilder.append(text).append("\n")
        return text
    }
}
