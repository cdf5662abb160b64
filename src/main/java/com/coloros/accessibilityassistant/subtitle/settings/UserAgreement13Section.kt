package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

class UserAgreement13Section(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    /**
     * Plain section heading, returned without spans after its text and a newline go into
     * textBuffer.
     */
    override fun invoke(sectionTitle: TextView): CharSequence {
        val section13 = fragment.loadString(R.string.user_agreement_detail_13)
        fragment.textBuffer.append(section13).append('\n')
        return section13
    }
}
