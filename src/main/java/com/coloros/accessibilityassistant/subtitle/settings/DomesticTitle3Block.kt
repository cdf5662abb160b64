/*
 * Looks up the title_3 string through the helper's getResString, records it with a trailing
 * newline in the shared textBuffer, and returns it without spans.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class DomesticTitle3Block(private val content: PrivacyLinkHelper) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = content.getResString(R.string.privacy_content_domestci_title_3)
        content.textBuffer.append(text).append("\n")
        return text
    }
}
