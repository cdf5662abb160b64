/*
 * Formats a sentence around another string resource, appends the plain result to textBuffer, and
 * returns it with the inserted phrase handed to setButtonTextStyle.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setButtonTextStyle
import com.garberex.appcompat.privacypolicy.spanBuilder

internal class PrivacyDetail34SecondBody(private val policyContent: PrivacyLinkHelper) : Function1<TextView, CharSequence> {

    override operator fun invoke(it: TextView): CharSequence {
        val content = it.context.getString(
            R.string.privacy_info_detail_34_2,
            it.context.getString(R.string.privacy_info_detail_35)
        )
        policyContent.textBuffer.append(content).append("\n")
        // This lookup repeats the resource id given to the format call above; changing only one of
        // them would pass setButtonTextStyle a phrase the sentence does not contain.
        return content.spanBuilder(it).setButtonTextStyle(it, it.context.getString(R.string.privacy_info_detail_35), 0
        )
    }
}
