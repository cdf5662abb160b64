/*
 * Formats an agreement line from a link phrase and the helper's privacy path, records the unstyled
 * text in the shared buffer, and returns a copy with that phrase given button text styling.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setButtonTextStyle
import com.garberex.appcompat.privacypolicy.spanBuilder

internal class UserAgreementSpanLine(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val path = outer.getPrivacyPath()
        val raw = it.context.getString(
            R.string.privacy_info_detail_84_v2,
            it.context.getString(R.string.privacy_info_detail_85_v1),
            path
        )
        outer.textBuffer.append(raw).append("\n")
        return raw.spanBuilder(it).let { builder ->
            val target = it.context.getString(R.string.privacy_info_detail_85_v1)
            builder.setButtonTextStyle(it, target, 0)
        }
    }
}
