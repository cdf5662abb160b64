/*
 * Looks up one title string through getResString, adds it and a newline to textBuffer, and returns
 * it as plain text without touching the TextView.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class PrivacyTitle6P4Section(private val policyContent: PrivacyLinkHelper) :
    Function1<TextView, CharSequence> {
    override operator fun invoke(it: TextView): CharSequence {
        val content = policyContent.getResString(R.string.privacy_content_domestci_title_6_p4)
        policyContent.textBuffer.append(content).append("\n")
        return content
    }

}
