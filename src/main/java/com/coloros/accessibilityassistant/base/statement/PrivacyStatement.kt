/*
 * Builds the privacy statement text with a clickable user agreement link. It formats the policy
 * sentence around the agreement title, optionally after caller-supplied content, and passes the
 * text, that title and a click listener to StatementHelper.buildSpannable.
 */
package com.coloros.accessibilityassistant.base.statement

import android.content.Context
import android.text.SpannableStringBuilder
import com.coloros.accessibilityassistant.common.R
import router.RouterServiceLocator

abstract class PrivacyStatement {
    companion object {
        fun buildStatement(pContext: Context, pContent: String? = null, isSignatureOnly: Boolean = false): SpannableStringBuilder {
            val statement = ArrayList<String>().apply {
                add(pContext.getString(R.string.common_ai_audio_user_agreement))
            }

            // The single listener matches the single phrase in statement. A click opens the user
            // agreement through the router, passing isSignatureOnly along; if the router is null,
            // nothing happens.
            val clickListeners = ArrayList<StatementHelper.ClickListener>().apply {
                add(object : StatementHelper.ClickListener {
                    override fun onClick() {
                        RouterServiceLocator.getInstance().router?.openUseAgreement(pContext, isSignatureOnly)
                    }
                })
            }

            // With content "Hello", the text is "Hello", a newline, then the policy sentence;
            // without content it is the sentence alone.
            val text = if (pContent != null) {
                StringBuilder(pContent).apply {
                    append("\n${pContext.getString(R.string.color_accessibility_privacy_policy_view, 
                        pContext.getString(R.string.common_ai_audio_user_agreement))}")
                }.toString()
            } else {
                pContext.getString(R.string.color_accessibility_privacy_policy_view, 
                    pContext.getString(R.string.common_ai_audio_user_agreement))
            }

            return StatementHelper.buildSpannable(pContext, text, statement, clickListeners)
        }
    }
}
