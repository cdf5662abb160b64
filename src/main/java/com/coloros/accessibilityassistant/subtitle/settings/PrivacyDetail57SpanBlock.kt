/*
 * Formats privacy_info_detail_57_15 with the detail_58_v1 string and records the result in the
 * shared textBuffer. It returns the text through spanBuilder, with setButtonTextStyle applied to
 * that same string and 0.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setButtonTextStyle
import com.garberex.appcompat.privacypolicy.spanBuilder

internal class PrivacyDetail57SpanBlock(private val content: PrivacyLinkHelper) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val text = view.context.getString(
            R.string.privacy_info_detail_57_15,
            view.context.getString(R.string.privacy_info_detail_58_v1)
        )
        content.textBuffer.append(text).append("\n")
        // Unlike the person-info and third-share blocks, no setLink is chained here, so this text
        // has no click handler.
        return spanBuilder(text, view).setButtonTextStyle(view,
            view.context.getString(R.string.privacy_info_detail_58_v1),
            0
        )
    }
}
