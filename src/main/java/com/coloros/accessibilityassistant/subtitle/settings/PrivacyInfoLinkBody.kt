/*
 * Builds a body paragraph linking to the privacy information page: the privacy title is formatted
 * into detail 32, the result is appended to the shared textBuffer, and a click on the title opens
 * UseAgreementDetailActivity.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.putThemeType
import com.garberex.appcompat.privacypolicy.spanBuilder
import kotlin.jvm.internal.Lambda

class PrivacyInfoLinkBody(private val fragment: AgreementTextFragment) : Lambda<CharSequence>(1), Function1<TextView, CharSequence> {

    override fun invoke(body: TextView): CharSequence {
        val closeWindow = body.context.getString(R.string.domestic_privacy_info_title)
        // Uses body.context instead of fragment.loadString, so the text resolves against the
        // TextView's context.
        val body42 = body.context.getString(R.string.user_agreement_detail_32, closeWindow)
        fragment.textBuffer.append(body42).append('\n')
        // Reads the same resource as closeWindow, so the text given to setLink is the one already
        // formatted into body42.
        val privacyTitle = body.context.getString(R.string.domestic_privacy_info_title)
        return spanBuilder(body42, body).setLink(privacyTitle) {
            val intent = Intent(body.context, UseAgreementDetailActivity::class.java)
            val context = body.context
            // setPackage keeps the intent inside this app; a context that is not an Activity
            // passes null to putThemeType.
            body.context.startActivity(
                intent.putThemeType(activity = context as? Activity)
                    .setPackage("com.coloros.accessibilityassistant")
            )
        }
    }
}
