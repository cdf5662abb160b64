/*
 * Builds a summary paragraph with one phrase inserted into a format string, records the unstyled
 * text in the helper's buffer, and returns a span-built copy where that phrase gets button text
 * styling.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setButtonTextStyle
import com.garberex.appcompat.privacypolicy.spanBuilder

internal class BoldSummarySpanLine(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val raw = it.context.getString(
            R.string.domestic_privacy_content_base_function_summary_content_p3,
            it.context.getString(R.string.domestic_privacy_content_base_function_summary_content_p3_bold)
        )
        outer.textBuffer.append(raw).append("\n")
        val builder = raw.spanBuilder(it)
        // Uses the same resource id as the inserted argument, so the text handed to
        // setButtonTextStyle equals the phrase placed in raw.
        val target = it.context.getString(R.string.domestic_privacy_content_base_function_summary_content_p3_bold)
        return builder.setButtonTextStyle(it, target, 0)
    }
}
