/*
 * Appends one privacy detail string plus a newline to the helper's buffer, while the caller
 * receives that string as returned by addLineBreak instead.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class PrivacyLinkLineFive(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val result = outer.getResString(R.string.privacy_info_detail_1v_1_7_V2)
        outer.textBuffer.append(result).append("\n")
        return outer.addLineBreak(result)
    }
}
