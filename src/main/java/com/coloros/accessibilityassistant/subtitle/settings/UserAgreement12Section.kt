package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

class UserAgreement12Section(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    /**
     * Returns the plain section text with no spans; the same text is appended to textBuffer
     * with a newline.
     */
    override fun invoke(sectionTitle: TextView): CharSequence {
        val section12 = fragment.loadString(R.string.user_agreement_detail_12)
        fragment.textBuffer.append(section12).append('\n')
        return section12
    }
}
