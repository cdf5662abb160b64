/*
 * Fetches one string through the fragment, appends it and a newline to the shared textBuffer each
 * time it runs, and returns the text without any spans.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class DomesticSectionTitleBlock24(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.domestic_user_agreement_detail_24)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
