/*
 * Formats an updated-time line around the date passed at construction, adds it and a newline to
 * the helper's buffer, and returns the plain string.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class UpdatedTimeLine(
    private val updateDate: String,
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val result = it.context.getString(R.string.domestic_privacy_updated_time, updateDate)
        outer.textBuffer.append(result).append("\n")
        return result
    }
}
