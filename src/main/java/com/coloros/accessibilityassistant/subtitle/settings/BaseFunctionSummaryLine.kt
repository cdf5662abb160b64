/*
 * Returns one summary resource string without touching the view, after appending that string and a
 * newline to the helper's shared text buffer.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class BaseFunctionSummaryLine(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val result = outer.getResString(R.string.domestic_privacy_content_base_function_summary_content_p2)
        outer.textBuffer.append(result).append("\n")
        return result
    }
}
