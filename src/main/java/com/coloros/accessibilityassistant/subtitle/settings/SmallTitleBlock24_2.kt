/*
 * Returns a string loaded via the fragment as plain text after appending it and a newline to the
 * shared textBuffer; a second invoke appends it again.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class SmallTitleBlock24_2(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.user_agreement_detail_24_2)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
