/*
 * Formats the date into a string resource through the TextView's context, appends it with a
 * newline to the fragment's shared textBuffer, and returns the same plain text for display.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class AgreementDateBodyBlock(
    private val date: String,
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = tv.context.getString(R.string.user_agreement_detail_1, date)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
