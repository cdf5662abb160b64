package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

class DomesticAgreement19Section(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    /**
     * Plain heading text, appended to textBuffer with a newline and returned without spans.
     */
    override fun invoke(sectionTitle: TextView): CharSequence {
        val section19 = fragment.loadString(R.string.domestic_user_agreement_detail_19)
        fragment.textBuffer.append(section19).append('\n')
        return section19
    }
}
