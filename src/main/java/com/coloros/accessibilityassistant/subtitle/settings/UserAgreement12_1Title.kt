package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

class UserAgreement12_1Title(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    /**
     * Unlike the styled subtitles, this title is returned as plain text; textBuffer receives
     * the same text.
     */
    override fun invoke(smallTitle: TextView): CharSequence {
        val v_12_1 = fragment.loadString(R.string.user_agreement_detail_12_1)
        fragment.textBuffer.append(v_12_1).append('\n')
        return v_12_1
    }
}
