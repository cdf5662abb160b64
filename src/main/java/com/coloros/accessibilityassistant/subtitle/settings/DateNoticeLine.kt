/*
 * Formats a notice line around the date given at construction, appends it with a newline to the
 * helper's shared buffer, and returns the plain text.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class DateNoticeLine(
    private val date: String,
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val result = it.context.getString(R.string.privacy_info_detail_2, date)
        outer.textBuffer.append(result).append("\n")
        return result
    }
}
