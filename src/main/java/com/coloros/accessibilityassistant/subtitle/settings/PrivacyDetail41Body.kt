package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder

internal class PrivacyDetail41Body(private val policyContent: PrivacyPolicyContent) :
    Function1<TextView, CharSequence> {
    override operator fun invoke(it: TextView): CharSequence {
        val content = PrivacyPolicyContent.loadStringFor(policyContent, R.string.privacy_info_detail_41_15)
        policyContent.textBuffer.append(content).append("\n")
        // The highlight target is the same resource as the whole paragraph, so the span covers the
        // entire text.
        return PrivacyPolicyContent.applyTextSpan(
            content.spanBuilder(it), it, it.context.getString(R.string.privacy_info_detail_41_15)
        )
    }

}
