package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class UserAgreementDetail84Appender(
    private val fragment: AgreementTextFragment
) : (TextView) -> CharSequence {
    override fun invoke(target: TextView): CharSequence {
        // Buffer order follows call order, since every appender writes to the same textBuffer.
        val text = fragment.loadString(R.string.user_agreement_detail_8_4)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
