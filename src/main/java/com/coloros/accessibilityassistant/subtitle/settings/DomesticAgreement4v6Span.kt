package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

class DomesticAgreement4v6Span(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    /**
     * The raw text goes into textBuffer before styling; only the returned value carries the
     * style from applyStyle.
     */
    override fun invoke(smallTitle: TextView): CharSequence {
        val v_4v_6 = fragment.loadString(R.string.domestic_user_agreement_detail_4v_6_v2)
        fragment.textBuffer.append(v_4v_6).append('\n')
        return with(PrivacyLinkHelper) { spanBuilder(v_4v_6, smallTitle).setButtonTextStyle(smallTitle) }
    }
}
