/*
 * Loads one string through the fragment, appends it plus a newline to textBuffer, and returns the
 * same plain text, so the buffer follows the order blocks run.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class SmallTitleBlock24_1(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.user_agreement_detail_24_1)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
