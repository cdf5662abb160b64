/*
 * Supplies one privacy section by resolving its string through the helper, recording it in the
 * helper's shared buffer and returning it.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

/**
 * 通用隐私详情章节
 */
internal class CommonPrivacyDetailSection(
    private val policyContent: PrivacyLinkHelper
) : (TextView) -> CharSequence {
    override fun invoke(textView: TextView): CharSequence {
        val textString = policyContent.getResString(R.string.common_privacy_info_detail_8_15)
        // This appends on every call, so invoking the section twice stores the text twice.
        policyContent.textBuffer.append(textString).append('\n')
        return textString
    }
}
