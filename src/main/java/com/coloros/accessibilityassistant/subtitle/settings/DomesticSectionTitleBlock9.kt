/*
 * Returns a plain string loaded via the fragment after appending it and a newline to textBuffer;
 * calling the block again appends the same text once more.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class DomesticSectionTitleBlock9(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.domestic_user_agreement_detail_9)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
