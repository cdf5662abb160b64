package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

class UserAgreement19_1Title(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    /**
     * textBuffer gets this text and a newline on every call; only the returned copy is styled.
     */
    override fun invoke(smallTitle: TextView): CharSequence {
        val v_19_1 = fragment.loadString(R.string.user_agreement_detail_19_1)
        fragment.textBuffer.append(v_19_1).append('\n')
        return with(PrivacyLinkHelper) { spanBuilder(v_19_1, smallTitle).setButtonTextStyle(smallTitle) }
    }
}
