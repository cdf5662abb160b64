/*
 * Looks up privacy_info_detail_26 through getResString, appends it and a newline to the shared
 * textBuffer, then returns it as is.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class SectionTitle26Block(private val content: PrivacyLinkHelper) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = content.getResString(R.string.privacy_info_detail_26)
        content.textBuffer.append(text).append("\n")
        return text
    }
}
