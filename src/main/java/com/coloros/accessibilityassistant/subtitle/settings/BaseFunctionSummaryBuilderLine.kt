/*
 * Produces one base-function summary paragraph by copying a helper string into a StringBuilder,
 * appends it with a newline to the helper's shared text buffer, and returns the builder.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class BaseFunctionSummaryBuilderLine(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val sb = StringBuilder()
        sb.append(outer.getResString(R.string.domestic_privacy_content_base_function_summary_content_p4))
        outer.textBuffer.append(sb).append("\n")
        return sb
    }
}
