/*
 * Shows the user agreement page inside the settings layout and closes itself when a local
 * broadcast with the SUBTITLE_PRIVACY_POLICY_ACTIVITY action arrives while the statement is
 * agreed. The receiver is registered in onCreate only if
 * SubtitlePrefDb.isSubtitleStatementAgreed() is already true at that point. The registered flag
 * records that registration, and onDestroy unregisters only when the flag is set. Every finish
 * goes through the override, which applies a slide-out exit animation.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.base.BasePrivateActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.utils.AppLog

open class AccessibilityUserAgreementDetailActivity : BasePrivateActivity<BaseViewModel>() {
    /**
     * Set just before registration so that onDestroy knows whether there is a receiver to remove.
     * It stays false when the statement was not agreed at creation.
     */
    private var registered = false

    private val closeBroadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLog.d(TAG, "closeBroadcast: ${intent?.action}")
            // Both the action and the agreement are checked again on receipt. If either fails, the
            // activity stays open.
            if (SUBTITLE_PRIVACY_POLICY_ACTIVITY == intent?.action && SubtitlePrefDb.isSubtitleStatementAgreed()) {
                finish()
                // Zero animations replace the slide exit that the overridden finish just set, so a
                // close triggered by the broadcast happens without a transition.
                overridePendingTransition(0, 0)
            }
        }
    }

    override fun finish() {
        super.finish()
        // The exit animation is applied after super.finish on every close, including the one
        // started by the receiver.
        overridePendingTransition(0, com.support.appcompat.R.anim.coui_close_slide_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = supportFragmentManager.findFragmentByTag(ACCESSIBILITY_USER_AGREEMENT_TAG)
            ?: AccessibilityUserAgreementFragment()
        val transaction =
            supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.color_accessibility_content_view, fragment,
            ACCESSIBILITY_USER_AGREEMENT_TAG
        ).commit()
        if (SubtitlePrefDb.isSubtitleStatementAgreed()) {
            registered = true
            // Registration uses the LocalBroadcastManager obtained from applicationContext.
            // onDestroy unregisters through the same lookup, so both calls reach the same manager.
            applicationContext?.apply {
                AppLog.d(TAG, "onCreatePreferences registerReceiver")
                LocalBroadcastManager.getInstance(this)
                    .registerReceiver(
                        closeBroadcast,
                        IntentFilter(SUBTITLE_PRIVACY_POLICY_ACTIVITY)
                    )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (registered) {
            AppLog.d(TAG, "onDestroy: unregisterReceiver")
            applicationContext?.let {
                // An unregister failure is logged with AppLog.f and not rethrown, so destruction
                // continues.
                runCatching {
                    LocalBroadcastManager.getInstance(it).unregisterReceiver(closeBroadcast)
                }
                    .onFailure { error ->
                        AppLog.f(TAG, "onDestroy: unregisterReceiver error ${error.message}")
                    }
            }
        }
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun getLayoutId(): Int = R.layout.activity_settings

    companion object {
        /**
         * Holds the same string as the fragment tag and is used here only for logging.
         */
        private const val TAG = "accessibility_user_agreement_tag"
        private const val ACCESSIBILITY_USER_AGREEMENT_TAG = "accessibility_user_agreement_tag"
        private const val SUBTITLE_PRIVACY_POLICY_ACTIVITY =
            "com.coloros.accessibilityassistant.title.PrivacyPolicyActivity"
    }
}
