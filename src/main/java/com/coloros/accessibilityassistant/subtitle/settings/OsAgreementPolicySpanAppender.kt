/*
 * Builds one agreement paragraph from a manufacturer-dependent prefix followed by a privacy
 * string, appends the plain text and a newline to the fragment's shared textBuffer, and returns a
 * span built over the target view with button styling applied to the privacy part.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView

import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setButtonTextStyle
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.garberex.appcompat.privacypolicy.spanBuilder

internal class OsAgreementPolicySpanAppender(
    private val fragment: AgreementTextFragment
) : (TextView) -> CharSequence {
    override fun invoke(target: TextView): CharSequence {
        // Brand-specific prefix, chosen by the manufacturer name
        val brandPrefix = if (VersionUtils.getManufacturer().contains("realme", ignoreCase = true)) {
            target.context.getString(R.string.common_user_agreement_detail_realme_os15)
        } else if (VersionUtils.getManufacturer().contains("oneplus", ignoreCase = true)) {
            target.context.getString(R.string.common_user_agreement_detail_oneplus_os15)
        } else {
            target.context.getString(R.string.common_user_agreement_detail_oppo_os15)
        }
        // This part is read through the fragment, while the prefix comes from the target view's
        // context.
        val spanTextPrivacy = fragment.loadString(R.string.domestic_user_agreement_detail_3)
        val text = brandPrefix + spanTextPrivacy
        fragment.textBuffer.append(text).append("\n")
        // The buffer receives the plain concatenation, while the caller gets the result of
        // setButtonTextStyle over the privacy string.
        return spanBuilder(text, target).setButtonTextStyle(target,
            fragment.loadString(R.string.domestic_user_agreement_detail_3),
            0
        )
    }
}
