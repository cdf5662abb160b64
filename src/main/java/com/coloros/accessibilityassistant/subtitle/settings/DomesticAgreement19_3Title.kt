package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

class DomesticAgreement19_3Title(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    /**
     * Appends the detail text with a trailing newline to the shared textBuffer, then returns a
     * button-styled version.
     */
    override fun invoke(smallTitle: TextView): CharSequence {
        val v_19_3 = fragment.loadString(R.string.domestic_user_agreement_detail_19_3)
        fragment.textBuffer.append(v_19_3).append('\n')
        return with(PrivacyLinkHelper) { spanBuilder(v_19_3, smallTitle).setButtonTextStyle(smallTitle) }
    }
}
