/*
 * Loads one string through the fragment, appends it plus a newline to the fragment's textBuffer on
 * every call, and returns that same text unstyled to the TextView.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class DomesticAgreementBodyBlock(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.domestic_user_agreement_detail_7)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
