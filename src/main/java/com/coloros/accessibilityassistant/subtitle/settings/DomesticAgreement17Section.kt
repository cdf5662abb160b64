package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

class DomesticAgreement17Section(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    /**
     * Returned unstyled; its text and a trailing newline are added to contentBuilder first.
     */
    override fun invoke(sectionTitle: TextView): CharSequence {
        val section17 = fragment.getDetailText(R.string.domestic_user_agreement_detail_17)
        fragment.contentBuilder.append(section17).append('\n')
        return section17
    }
}
