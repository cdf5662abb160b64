/*
 * Formats a feedback paragraph from a path and four phrases, stores the unstyled text plus a
 * newline in the helper's buffer, then returns a span-built copy in which each of the four phrases
 * gets button text styling.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setButtonTextStyle
import com.garberex.appcompat.privacypolicy.spanBuilder

internal class FeedbackMessageSpanLine(
    private val path: String,
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(textView: TextView): CharSequence {
        // The path fills the first format argument and the four phrases follow in the order 1,
        // 2_15, 3, 4.
        val raw = textView.context.getString(
            R.string.privacy_info_detail_feedback_message,
            path,
            outer.getResString(R.string.privacy_info_detail_feedback_message_1),
            outer.getResString(R.string.privacy_info_detail_feedback_message_2_15),
            outer.getResString(R.string.privacy_info_detail_feedback_message_3),
            outer.getResString(R.string.privacy_info_detail_feedback_message_4),
        )
        outer.textBuffer.append(raw).append("\n")
        val builder = raw.spanBuilder(textView)
        // Resolved again from the same resource ids as the format arguments, so each marked text
        // equals a phrase already inside raw.
        val marked1 = outer.getResString(R.string.privacy_info_detail_feedback_message_1)
        val marked2 = outer.getResString(R.string.privacy_info_detail_feedback_message_2_15)
        val marked3 = outer.getResString(R.string.privacy_info_detail_feedback_message_3)
        val marked4 = outer.getResString(R.string.privacy_info_detail_feedback_message_4)
        // Each let passes the previous call's result on, so all four stylings build up on one
        // chain; this overload omits the third argument that other lines pass as 0.
        return builder.setButtonTextStyle(textView, marked1).let { builder ->
            builder.setButtonTextStyle(textView, marked2)
        }.let { builder ->
            builder.setButtonTextStyle(textView, marked3)
        }.let { builder ->
            builder.setButtonTextStyle(textView, marked4)
        }
    }
}
