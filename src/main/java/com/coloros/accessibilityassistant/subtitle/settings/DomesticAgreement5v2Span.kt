package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

class DomesticAgreement5v2Span(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    override fun invoke(smallTitle: TextView): CharSequence {
        val v_5v_2 = fragment.loadString(R.string.domestic_user_agreement_detail_5v_2)
        // Appending happens on each invoke, so repeated calls grow textBuffer; the returned
        // value is styled as button text.
        fragment.textBuffer.append(v_5v_2).append('\n')
        return with(PrivacyLinkHelper) { spanBuilder(v_5v_2, smallTitle).setButtonTextStyle(smallTitle) }
    }
}
