/*
 * Loads one string via the fragment, appends it plus a newline to textBuffer on each call, and
 * returns that identical plain text; the TextView argument is not read.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class SmallTitleBlock10_1(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.user_agreement_detail_10_1)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
