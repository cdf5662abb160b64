/*
 * Reads domestic_privacy_policy_text_14_v1 from the view's context, appends it and a newline to
 * the helper's shared textBuffer, then returns the same unstyled string.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R

internal class DomesticPolicyText14Block(private val content: PrivacyLinkHelper) : (TextView) -> CharSequence {
    override fun invoke(view: TextView): CharSequence {
        val string = view.context.getString(R.string.domestic_privacy_policy_text_14_v1)
        content.textBuffer.append(string).append("\n")
        return string
    }
}
