package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

class DomesticAgreement4v5Span(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    /**
     * Appends the text plus a newline to the shared textBuffer on every call, so calling it
     * twice duplicates the entry.
     */
    override fun invoke(smallTitle: TextView): CharSequence {
        val v_4v_5 = fragment.loadString(R.string.domestic_user_agreement_detail_4v_5_v2)
        fragment.textBuffer.append(v_4v_5).append('\n')
        return with(PrivacyLinkHelper) { spanBuilder(v_4v_5, smallTitle).setButtonTextStyle(smallTitle) }
    }
}
