/*
 * Loads a single string via the fragment, records it with a trailing newline in textBuffer, and
 * hands back the identical unstyled text; the TextView argument goes unused.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class DomesticSectionTitleBlock23(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.domestic_user_agreement_detail_23)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
