/*
 * Supplies the contact-us section's summary text and, as a side effect, chooses which body object
 * that section will show, picking both by the device manufacturer string. Each branch records its
 * summary in the shared textBuffer, with a trailing newline, before returning it.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.garberex.appcompat.privacypolicy.COUIPrivacyPolicyView
import com.garberex.appcompat.privacypolicy.body

internal class ContactUsSummarySection(val section: COUIPrivacyPolicyView.Section, private val policyContent: PrivacyLinkHelper) :
    Function1<TextView, CharSequence> {
    /**
     * Matching ignores case, so any capitalisation of a listed name picks that branch, and any
     * other manufacturer falls to the last branch. Invoking twice appends the summary to
     * textBuffer twice.
     */
    override operator fun invoke(it: TextView): CharSequence {
        // The contact body and summary text depend on the device manufacturer.
        return if (VersionUtils.getManufacturer().equals("realme", ignoreCase = true)) {
            // The body is only attached to the section here; its own text reaches textBuffer
            // whenever it is invoked, not during this call.
            section.body(PrivacyDetail78LinkBody(policyContent))
            val content = policyContent.getResString(R.string.privacy_info_detail_96_os14_rm)
            policyContent.textBuffer.append(content).append("\n")
            content
        } else if (VersionUtils.getManufacturer().equals("oneplus", ignoreCase = true)) {
            section.body(PrivacyEmailBody(policyContent))
            val content = policyContent.getResString(R.string.privacy_info_detail_96_os14_plus)
            policyContent.textBuffer.append(content).append("\n")
            content
        } else {
            section.body(PrivacyDetail94LinkBody(policyContent))
            val content = policyContent.getResString(R.string.privacy_info_detail_96_os14)
            policyContent.textBuffer.append(content).append("\n")
            content
        }
    }
}
