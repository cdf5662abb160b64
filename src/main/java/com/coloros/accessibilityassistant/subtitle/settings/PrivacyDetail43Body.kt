/*
 * Looks up one string through getResString, appends it plus a newline to textBuffer, and returns
 * it as plain text without using the TextView.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class PrivacyDetail43Body(private val policyContent: PrivacyLinkHelper) :
    Function1<TextView, CharSequence> {
    override operator fun invoke(it: TextView): CharSequence {
        val content = policyContent.getResString(R.string.privacy_info_detail_43)
        policyContent.textBuffer.append(content).append("\n")
        return content
    }

}
