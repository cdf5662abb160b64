/*
 * Loads one agreement string through the fragment, appends it and a newline to the fragment's
 * shared textBuffer, and returns that same text unchanged.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

internal class UserAgreementDomesticContent116Appender(
    private val fragment: AgreementTextFragment
) : (TextView) -> CharSequence {
    override fun invoke(target: TextView): CharSequence {
        val text = fragment.loadString(R.string.user_agreement_domestic_content_1_1_6)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
