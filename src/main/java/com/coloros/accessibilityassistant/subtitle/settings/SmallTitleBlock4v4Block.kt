/*
 * Loads one string through the fragment, appends it with a newline to textBuffer, then returns a
 * spanBuilder copy of it styled by setButtonTextStyle against the TextView.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setButtonTextStyle
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

internal class SmallTitleBlock4v4Block(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.domestic_user_agreement_detail_4v_4_v2)
        fragment.textBuffer.append(text).append("\n")
        // Only this returned copy carries the style; textBuffer keeps the plain string.
        return spanBuilder(text, tv).setButtonTextStyle(tv)
    }
}
