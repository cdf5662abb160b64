/*
 * Produces a paragraph holding a clickable phrase: the plain text goes to the helper's buffer, and
 * the returned span opens a fixed web page through an ACTION_VIEW intent when the phrase is
 * tapped.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView

import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.garberex.appcompat.privacypolicy.spanBuilder

import subtitle.ExitListener
import subtitle.SubtitleImplRouter

internal class PrivacyWebLinkLine(
    private val outer: PrivacyLinkHelper,
) : (TextView) -> CharSequence {
    override fun invoke(it: TextView): CharSequence {
        val raw = it.context.getString(
            R.string.privacy_info_detail_91_v3,
            it.context.getString(R.string.privacy_info_detail_92)
        )
        outer.textBuffer.append(raw).append("\n")
        // Same resource as the inserted argument, so setLink receives exactly the phrase placed in
        // raw.
        val linkText = it.context.getString(R.string.privacy_info_detail_92)
        // The click lambda ignores its parameter, so it still refers to the TextView whose context
        // starts the activity.
        return raw.spanBuilder(it).setLink(linkText) { _ ->
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse("https://docs.example/document/privacyPolicySdk_zh-CN.html")
            // Any failure while starting, such as no app handling the view intent, stays inside
            // the click handler and is only logged.
            runCatching {
                // Outside an Activity: leave the float space and start the page in a new task
                if (it.context !is Activity) {
                    (SubtitleImplRouter.instance.getUiInterface() as ExitListener?)?.exitFloatSpaceByOtherInterface()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                it.context.startActivity(intent)
            }.onFailure { error ->
                AppLog.error("UserAgreementViewEx", "setWebLink2(), error,${error.message}")
            }
        }
    }
}
