/*
 * Loads one string through the fragment, appends it followed by a newline to textBuffer, and
 * returns that plain text, so the buffer follows the order blocks are invoked.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import kotlin.jvm.internal.Lambda

internal class DomesticSectionTitleBlock25(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.domestic_user_agreement_detail_25)
        fragment.textBuffer.append(text).append("\n")
        return text
    }
}
