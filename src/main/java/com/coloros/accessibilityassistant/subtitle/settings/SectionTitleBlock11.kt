/*
 * Loads one string through the fragment, appends it with a newline to the shared textBuffer, and
 * returns the same unstyled text for the TextView.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class SectionTitleBlock11(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.user_agreement_detail_11)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
