/*
 * Looks up the same summary resource id as BaseFunctionSummaryLine, records it plus a newline in
 * the helper's shared text buffer, and returns the plain string.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class BaseFunctionSummaryLineTwo(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val result = outer.getResString(R.string.domestic_privacy_content_base_function_summary_content_p2)
        outer.textBuffer.append(result).append("\n")
        return result
    }
}
