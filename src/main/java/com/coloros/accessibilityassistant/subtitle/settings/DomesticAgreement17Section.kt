package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

class DomesticAgreement17Section(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    /**
     * Returned unstyled; its text and a trailing newline are added to textBuffer first.
     */
    override fun invoke(sectionTitle: TextView): CharSequence {
        val section17 = fragment.loadString(R.string.domestic_user_agreement_detail_17)
        fragment.textBuffer.append(section17).append('\n')
        return section17
    }
}
