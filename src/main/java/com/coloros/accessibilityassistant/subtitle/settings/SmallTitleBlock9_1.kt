/*
 * Loads one string via the fragment, appends it and a newline to textBuffer on each call, and
 * returns that same text unstyled.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class SmallTitleBlock9_1(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.user_agreement_detail_9_1)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
