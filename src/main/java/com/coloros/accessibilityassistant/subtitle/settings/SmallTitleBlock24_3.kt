/*
 * Loads one string through the fragment, records it with a trailing newline in textBuffer, and
 * hands the identical unstyled text back to the TextView.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class SmallTitleBlock24_3(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.user_agreement_detail_24_3)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
