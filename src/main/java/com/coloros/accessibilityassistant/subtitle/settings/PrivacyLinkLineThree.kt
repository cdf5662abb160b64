/*
 * Appends a privacy detail string and newline to the shared buffer unchanged; the returned text is
 * whatever addLineBreak gives back for it.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class PrivacyLinkLineThree(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val result = outer.getResString(R.string.privacy_info_detail_1v_1_5)
        outer.textBuffer.append(result).append("\n")
        return outer.addLineBreak(result)
    }
}
