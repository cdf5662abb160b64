/*
 * Fetches the title_3_p1 string through getResString, appends it and a newline to the helper's
 * textBuffer, and hands back the same plain text.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class DomesticTitle3Part1Block(private val content: PrivacyLinkHelper) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = content.getResString(R.string.privacy_content_domestci_title_3_p1)
        content.textBuffer.append(text).append("\n")
        return text
    }
}
