/*
 * Fetches a single string through the fragment, records it with a newline in textBuffer each time
 * it runs, and returns the identical unstyled text.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class SmallTitleBlock23_2(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.user_agreement_detail_23_2)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
