/*
 * Appends the detail 55 text and a newline to the shared textBuffer, then returns it through
 * spanBuilder.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

class UserAgreement55Body(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    override fun invoke(body: TextView): CharSequence {
        val body55 = fragment.loadString(R.string.domestic_user_agreement_detail_55_v2)
        fragment.textBuffer.append(body55).append('\n')
        return with(PrivacyLinkHelper) {
            // Unlike DomesticAgreement53Body, the target given to setButtonTextStyle and
            // setUnderLine is the entire body, not an appended piece.
            spanBuilder(body55, body)
                .setButtonTextStyle(body, body55, 0)
                .setUnderLine(body55, 0)
        }
    }
}
