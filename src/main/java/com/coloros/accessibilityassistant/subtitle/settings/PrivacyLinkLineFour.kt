/*
 * Records a single privacy detail string and a newline in the shared buffer, then returns the
 * result of passing that string through addLineBreak.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class PrivacyLinkLineFour(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val result = outer.getResString(R.string.privacy_info_detail_1v_1_6)
        outer.textBuffer.append(result).append("\n")
        return outer.addLineBreak(result)
    }
}
