package com.coloros.accessibilityassistant.subtitle.settings

import android.content.Context
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.privacypolicy.COUIPrivacyPolicyView
import com.garberex.appcompat.privacypolicy.body
import com.garberex.appcompat.privacypolicy.section
import com.garberex.appcompat.privacypolicy.title

/**
 * Fills a COUIPrivacyPolicyView with the supported-region notice: a title, then the regions of the
 * feature the page was opened from ("from" 6 is the smart voice region check).
 */
class CountryInfoHelper(private val context: Context) {

    fun bindPrivacyPolicyView(couiPolicyView: COUIPrivacyPolicyView, fromType: Int) {
        couiPolicyView.title {
            context.getString(R.string.ai_summary_support_region_title)
        }
        couiPolicyView.section {
            body {
                context.getString(
                    if (fromType == FROM_SMART_VOICE) R.string.smart_voice_support_region_content
                    else R.string.ai_call_summary_support_region_general_content
                )
            }
        }
    }

    companion object {
        private const val FROM_SMART_VOICE = 6
    }
}
