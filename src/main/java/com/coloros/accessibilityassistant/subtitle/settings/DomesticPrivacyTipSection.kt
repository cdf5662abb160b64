/*
 * Supplies the domestic update-tip section: the helper resolves the string, which is then copied
 * into the helper's buffer and returned.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

/**
 * 国内隐私提示章节
 */
internal class DomesticPrivacyTipSection(
    private val policyContent: PrivacyLinkHelper
) : (TextView) -> CharSequence {
    override fun invoke(textView: TextView): CharSequence {
        val textString = policyContent.getResString(R.string.domestic_privacy_update_tip)
        // The trailing newline separates this entry from any text appended after it.
        policyContent.textBuffer.append(textString).append('\n')
        return textString
    }
}
