package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

class UserAgreement13Section(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    /**
     * Plain section heading, returned without spans after its text and a newline go into
     * contentBuilder.
     */
    override fun invoke(sectionTitle: TextView): CharSequence {
        val section13 = fragment.getDetailText(R.string.user_agreement_detail_13)
        fragment.contentBuilder.append(section13).append('\n')
        return section13
    }
}
