package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder

internal class FeedbackMessageSpanLine(
    private val path: String,
    private val outer: PrivacyPolicyContent,
) : (TextView) -> CharSequence {
    override fun invoke(textView: TextView): CharSequence {
        // path fills the first slot and the four loaded strings fill the rest in order; the
        // argument order must match the resource's slots.
        val raw = textView.context.getString(
            R.string.privacy_info_detail_feedback_message,
            path,
            outer.loadStringFor(R.string.privacy_info_detail_feedback_message_1),
            outer.loadStringFor(R.string.privacy_info_detail_feedback_message_2_15),
            outer.loadStringFor(R.string.privacy_info_detail_feedback_message_3),
            outer.loadStringFor(R.string.privacy_info_detail_feedback_message_4),
        )
        outer.textBuffer.append(raw).append("\n")
        val builder = raw.spanBuilder(textView)
        val marked1 = outer.loadStringFor(R.string.privacy_info_detail_feedback_message_1)
        val marked2 = outer.loadStringFor(R.string.privacy_info_detail_feedback_message_2)
        val marked3 = outer.loadStringFor(R.string.privacy_info_detail_feedback_message_3)
        val marked4 = outer.loadStringFor(R.string.privacy_info_detail_feedback_message_4)
        // Spans are applied in turn, each call taking the builder returned by the previous one, so
        // all marked strings are styled in one result; no index argument is passed here.
        return PrivacyPolicyContent.applyTextSpan(builder, textView, marked1).let { builder ->
            PrivacyPolicyContent.applyTextSpan(builder, textView, marked2)
        }.let { builder ->
            PrivacyPolicyContent.applyTextSpan(builder, textView, marked3)
        }.let { builder ->
            PrivacyPolicyContent.applyTextSpan(builder, textView, marked4)
        }
    }
}
