/*
 * Joins the detail 53 and detail 15 texts into one body, appends it to the fragment's shared
 * textBuffer, and returns a spanBuilder result styled around the closeWindow part.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

class DomesticAgreement53Body(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    override fun invoke(body: TextView): CharSequence {
        val closeWindow = fragment.loadString(R.string.domestic_user_agreement_detail_15)
        // No separator is added: texts "A" and "B" give "AB", and textBuffer gets "AB\n".
        val body53 = fragment.loadString(R.string.domestic_user_agreement_detail_53_v2) + closeWindow
        fragment.textBuffer.append(body53).append('\n')
        return with(PrivacyLinkHelper) {
            spanBuilder(body53, body)
                .setButtonTextStyle(body, closeWindow, 0)
                .setUnderLine(closeWindow, 0)
        }
    }
}
