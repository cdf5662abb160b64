/*
 * Gets privacy_info_detail_28 through getResString, appends it plus a newline to the shared
 * textBuffer, and returns that plain string.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class PrivacyDetail28Block(private val content: PrivacyLinkHelper) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = content.getResString(R.string.privacy_info_detail_28)
        content.textBuffer.append(text).append("\n")
        return text
    }
}
