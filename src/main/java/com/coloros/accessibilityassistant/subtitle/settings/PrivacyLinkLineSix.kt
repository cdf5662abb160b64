/*
 * Buffers one privacy detail string with a trailing newline as fetched, but returns the value
 * addLineBreak produces from that same string.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class PrivacyLinkLineSix(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val result = outer.getResString(R.string.privacy_info_detail_1v_1_8)
        outer.textBuffer.append(result).append("\n")
        return outer.addLineBreak(result)
    }
}
