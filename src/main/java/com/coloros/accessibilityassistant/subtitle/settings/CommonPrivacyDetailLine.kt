/*
 * Formats a privacy detail sentence with the helper's privacy path filling both format arguments,
 * appends it and a newline to the shared buffer, and returns it.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class CommonPrivacyDetailLine(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val path = outer.getPrivacyPath()
        val text = it.context.getString(R.string.common_privacy_info_detail_82_15_v1, path, path)
        outer.textBuffer.append(text).append("\n")
        return text
    }
}
