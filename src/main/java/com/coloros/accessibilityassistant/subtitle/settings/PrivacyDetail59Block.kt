/*
 * Reads privacy_info_detail_59 through getResString, appends it and a newline to the shared
 * textBuffer, and returns it unchanged.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class PrivacyDetail59Block(private val content: PrivacyLinkHelper) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val string = content.getResString(R.string.privacy_info_detail_59)
        content.textBuffer.append(string).append("\n")
        return string
    }
}
