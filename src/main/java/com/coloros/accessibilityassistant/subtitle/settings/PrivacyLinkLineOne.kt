/*
 * Looks up one privacy detail string, keeps it as fetched in the helper's buffer with a newline,
 * and returns addLineBreak's result for it.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class PrivacyLinkLineOne(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val result = outer.getResString(R.string.privacy_info_detail_17)
        outer.textBuffer.append(result).append("\n")
        return outer.addLineBreak(result)
    }
}
