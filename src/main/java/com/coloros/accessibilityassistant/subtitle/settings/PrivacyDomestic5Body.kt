/*
 * Reads one string resource through getResString, appends it with a newline to textBuffer, and
 * returns it unstyled; the TextView is ignored.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class PrivacyDomestic5Body(private val policyContent: PrivacyLinkHelper) :
    Function1<TextView, CharSequence> {
    override operator fun invoke(it: TextView): CharSequence {
        val content = policyContent.getResString(R.string.privacy_domestic_5_content)
        policyContent.textBuffer.append(content).append("\n")
        return content
    }

}
