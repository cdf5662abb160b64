package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class DomesticAgreementDetail8Appender(
    private val fragment: AgreementTextFragment
) : (TextView) -> CharSequence {
    override fun invoke(target: TextView): CharSequence {
        // Buffer order follows call order, since every appender writes to the same textBuffer.
        val text = fragment.loadString(R.string.domestic_user_agreement_detail_8)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
