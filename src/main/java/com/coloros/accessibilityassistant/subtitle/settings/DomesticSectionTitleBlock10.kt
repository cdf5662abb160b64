/*
 * Returns one string loaded through the fragment as plain text, after appending it and a newline
 * to the shared textBuffer, so each invoke adds another copy there.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class DomesticSectionTitleBlock10(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.domestic_user_agreement_detail_10)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
