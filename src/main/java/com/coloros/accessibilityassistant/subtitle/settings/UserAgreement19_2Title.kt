/*
 * Returns the user_agreement_detail_19_2 string styled through setButtonTextStyle, after appending
 * its plain text and a newline to the fragment's shared textBuffer.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

class UserAgreement19_2Title(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    override fun invoke(smallTitle: TextView): CharSequence {
        // loadString runs on every invoke; nothing is cached in this class.
        val v_19_2 = fragment.loadString(R.string.user_agreement_detail_19_2)
        // The text goes to textBuffer before setButtonTextStyle styles the returned copy.
        fragment.textBuffer.append(v_19_2).append('\n')
        return with(PrivacyLinkHelper) { spanBuilder(v_19_2, smallTitle).setButtonTextStyle(smallTitle) }
    }
}
