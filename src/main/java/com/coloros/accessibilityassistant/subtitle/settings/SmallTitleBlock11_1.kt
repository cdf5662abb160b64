package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

private class SmallTitleBlock11_1(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    /**
     * Only the returned value gets clickable-link spans; textBuffer keeps the plain string without
     * links.
     */
    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.getAgreementString(R.string.domestic_user_agreement_detail_11_1)
        fragment.textBuffer.append(text).append("\n")
        return PrivacyPolicyContent.applyClickableLink(spanBuilder(text, tv), tv)
    }
}
