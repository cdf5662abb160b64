/*
 * Builds a privacy detail section by resolving one string resource, recording it in the helper's
 * shared buffer and returning it.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R

/**
 * 隐私详情章节
 */
internal class PrivacyDetailSection(
    private val policyContent: PrivacyLinkHelper
) : (TextView) -> CharSequence {
    override fun invoke(textView: TextView): CharSequence {
        val textString = policyContent.getResString(R.string.privacy_info_detail_9)
        // The buffer and the returned value hold the same text, but only the buffer copy gets the
        // newline.
        policyContent.textBuffer.append(textString).append('\n')
        return textString
    }
}
