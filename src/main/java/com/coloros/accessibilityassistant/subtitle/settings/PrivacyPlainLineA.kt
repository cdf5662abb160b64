/*
 * Reads one string through the TextView's context rather than the helper, appends it with a
 * newline to the helper's buffer, and returns it unchanged.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class PrivacyPlainLineA(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val result = it.context.getString(R.string.privacy_info_detail_104)
        outer.textBuffer.append(result).append("\n")
        return result
    }
}
