package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

class UserAgreement19_2Title(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    override fun invoke(smallTitle: TextView): CharSequence {
        val v_19_2 = fragment.getDetailText(R.string.user_agreement_detail_19_2)
        // The text goes to contentBuilder before PrivacyLinkSpanner styles the returned copy.
        fragment.contentBuilder.append(v_19_2).append('\n')
        return with(PrivacyLinkSpanner) { spanBuilder(v_19_2, smallTitle).applyStyle(smallTitle) }
    }
}
