/*
 * Loads one string resource, records it in textBuffer and returns it styled by setButtonTextStyle.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setButtonTextStyle
import com.garberex.appcompat.privacypolicy.spanBuilder

internal class PrivacyDetail41Body(private val policyContent: PrivacyLinkHelper) :
    Function1<TextView, CharSequence> {
    override operator fun invoke(it: TextView): CharSequence {
        val content = policyContent.getResString(R.string.privacy_info_detail_41_15)
        policyContent.textBuffer.append(content).append("\n")
        // The styled phrase comes from the same resource id as content but is read through the
        // TextView's context instead of getResString, and no third argument is passed, unlike the
        // other styled bodies.
        return content.spanBuilder(it).setButtonTextStyle(it, it.context.getString(R.string.privacy_info_detail_41_15)
        )
    }

}
