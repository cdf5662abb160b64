package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

class UserAgreement11_7Span(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    override fun invoke(smallTitle: TextView): CharSequence {
        val v_11_7 = fragment.getDetailText(R.string.user_agreement_detail_11_7)
        // Invocation order decides where this entry lands in contentBuilder; each entry ends with
        // one newline.
        fragment.contentBuilder.append(v_11_7).append('\n')
        return with(PrivacyLinkSpanner) { spanBuilder(v_11_7, smallTitle).applyStyle(smallTitle) }
    }
}
