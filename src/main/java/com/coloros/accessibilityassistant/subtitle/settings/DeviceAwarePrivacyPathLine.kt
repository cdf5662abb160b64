/*
 * Builds a privacy detail line from two parts, a fixed first part and a second part chosen by OS
 * version, records the result in the helper's buffer, and returns it.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.VersionUtils

internal class DeviceAwarePrivacyPathLine(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val part1 = it.context.getString(R.string.privacy_info_detail_60_v1_path_1_v1)
        // When osIsAbove141() is true the _141 path string fills the second argument; otherwise
        // the older path string does.
        val part2 = if (VersionUtils.osIsAbove141()) {
            it.context.getString(R.string.privacy_info_detail_60_path_v1_141)
        } else {
            it.context.getString(R.string.privacy_info_detail_60_path_v1)
        }
        val result = it.context.getString(R.string.privacy_info_detail_60_v1, part1, part2)
        outer.textBuffer.append(result).append("\n")
        return result
    }
}
