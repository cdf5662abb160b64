/*
 * Fetches one privacy detail string through the helper, stores it raw plus a newline in the
 * buffer, and returns it after addLineBreak.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class PrivacyLinkLineTwo(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val result = outer.getResString(R.string.privacy_info_detail_103)
        outer.textBuffer.append(result).append("\n")
        return outer.addLineBreak(result)
    }
}
