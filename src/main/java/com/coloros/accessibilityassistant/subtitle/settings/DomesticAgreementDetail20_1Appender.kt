/*
 * Loads one agreement string through the fragment, appends it and a newline to the fragment's
 * shared textBuffer, and returns that same text unchanged.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class DomesticAgreementDetail20_1Appender(
    private val fragment: AgreementTextFragment
) : (TextView) -> CharSequence {
    override fun invoke(target: TextView): CharSequence {
        val text = fragment.loadString(R.string.domestic_user_agreement_detail_20_1)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
