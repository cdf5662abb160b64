/*
 * Fetches one string through the fragment, records it with a trailing newline in the shared
 * textBuffer, and returns the plain text for display.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class SmallTitleBlock9_2(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.user_agreement_detail_9_2)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
