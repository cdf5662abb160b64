package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

class UserAgreement11_7Span(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    override fun invoke(smallTitle: TextView): CharSequence {
        val v_11_7 = fragment.loadString(R.string.user_agreement_detail_11_7)
        // Invocation order decides where this entry lands in textBuffer; each entry ends with
        // one newline.
        fragment.textBuffer.append(v_11_7).append('\n')
        return with(PrivacyLinkHelper) { spanBuilder(v_11_7, smallTitle).setButtonTextStyle(smallTitle) }
    }
}
