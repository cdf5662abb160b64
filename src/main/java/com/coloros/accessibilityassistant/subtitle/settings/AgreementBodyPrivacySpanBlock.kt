package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setButtonTextStyle
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

/**
 * Returns the text in the button style; textBuffer gets only the plain string, so its copy
 * is unstyled.
 */
internal class AgreementBodyPrivacySpanBlock(
    private val fragment: AgreementTextFragment
) : Lambda<CharSequence>(1),
    Function1<TextView, CharSequence> {

    override fun invoke(tv: TextView): CharSequence {
        val text = fragment.loadString(R.string.user_agreement_detail_33)
        // Each invoke appends again, so running this block twice puts the same paragraph in
        // textBuffer twice.
        fragment.textBuffer.append(text).append("\n")
        return spanBuilder(text, tv).setButtonTextStyle(tv)
    }
}
