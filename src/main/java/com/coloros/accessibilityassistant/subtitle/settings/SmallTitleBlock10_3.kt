/*
 * Returns one string loaded through the fragment as plain text, after appending it and a newline
 * to textBuffer, so repeated calls add repeated copies.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class SmallTitleBlock10_3(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.user_agreement_detail_10_3)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
