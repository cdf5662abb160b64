package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

/**
 * Returns the text with clickable-link spans; textBuffer gets only the plain string, so its copy
 * has no links.
 */
private class AgreementBodyPrivacySpanBlock(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.getAgreementString(R.string.user_agreement_detail_33)
        // Each invoke appends again, so running this block twice puts the same paragraph in
        // textBuffer twice.
        fragment.textBuffer.append(text).append("\n")
        return PrivacyPolicyContent.applyClickableLink(spanBuilder(text, tv), tv)
    }
}
