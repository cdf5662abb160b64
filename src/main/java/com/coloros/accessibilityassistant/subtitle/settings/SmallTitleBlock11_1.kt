/*
 * Loads one string through the fragment, appends it with a newline to textBuffer, then wraps the
 * same text with spanBuilder and applies setButtonTextStyle for the given TextView.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setButtonTextStyle
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

internal class SmallTitleBlock11_1(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    /**
     * Only the returned value gets the button text style; textBuffer keeps the plain string.
     */
    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.domestic_user_agreement_detail_11_1)
        // Each call appends again, so invoking this block twice leaves the text in textBuffer
        // twice.
        fragment.textBuffer.append(text).append("\n")
        return spanBuilder(text, tv).setButtonTextStyle(tv)
    }
}
