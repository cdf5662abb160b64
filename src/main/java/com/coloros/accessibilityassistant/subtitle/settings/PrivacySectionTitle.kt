/*
 * Fetches a single resource string through the helper, records it with a trailing newline in the
 * shared buffer, and hands back the same plain string.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class PrivacySectionTitle(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val result = outer.getResString(R.string.privacy_info_detail_10)
        outer.textBuffer.append(result).append("\n")
        return result
    }
}
