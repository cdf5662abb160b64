/*
 * Shows the user agreement screen by putting an agreement fragment into the settings layout. It
 * reuses the fragment already registered under the tag, or creates a new one. If the subtitle
 * statement is already agreed when the activity is created, it listens for a local broadcast. When
 * that broadcast arrives and the statement is still agreed, the activity closes with no
 * transition. onDestroy unregisters the receiver only when the flag shows that registration was
 * attempted. Every finish also requests a slide exit animation.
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

/**
 * 用户使用协议详情页
 *
 */
class UseAgreementDetailActivity : BasePrivateActivity<BaseViewModel>() {
    companion object {
        private const val TAG = "subtitle_private_collect_tag"
        private const val PRIVACY_POLICY_ACTIVITY_BROADCAST_FILTER_NAME =
            "com.coloros.accessibilityassistant.title.PrivacyPolicyActivity"
    }
    /**
     * Set only on the agreed path in onCreate, so onDestroy skips unregistering a receiver that
     * was never registered.
     */
    private var mHasRegisteredReceiver = false

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this app through
     * the same manager reach it.
     */
    private val closeBroadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLog.debug(TAG, "closeBroadcast: ${intent?.action}")
            // The receiver is registered for this one action, but the action is checked again
            // before acting.
            if (PRIVACY_POLICY_ACTIVITY_BROADCAST_FILTER_NAME == intent?.action) {
                // The agreement is read again at delivery time, so a broadcast that arrives after
                // agreement was revoked leaves the page open.
                if (SubtitlePrefDb.isSubtitleStatementAgreed()) {
                    finish()
                    // This is requested after finish() has already set the slide exit, asking for
                    // no animation when closing because of the broadcast.
                    overridePendingTransition(0, 0)
                }
            }
        }
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
    override fun getLayoutId() = R.layout.activity_settings

    /**
     * Every close, whether from back navigation or the receiver, goes through here and requests
     * the slide exit transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, com.support.appcompat.R.anim.coui_close_slide_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 使用协议详情
        val fragment = supportFragmentManager.findFragmentByTag(TAG)
            ?: UserAgreementFragment()
        // The fragment is added under the same tag it is looked up by, so a recreated activity
        // finds and reuses the existing instance instead of building a second one.
        supportFragmentManager.beginTransaction().replace(
            R.id.color_accessibility_content_view, fragment, TAG
        ).commit()

        // The receiver is needed only when the statement was agreed at creation time; otherwise
        // nothing is registered and onDestroy does nothing.
        if (SubtitlePrefDb.isSubtitleStatementAgreed()) {
            mHasRegisteredReceiver = true
            applicationContext?.let { context ->
                AppLog.debug(TAG, "onCreatePreferences registerReceiver")
                LocalBroadcastManager.getInstance(context).registerReceiver(closeBroadcast,
                    IntentFilter(PRIVACY_POLICY_ACTIVITY_BROADCAST_FILTER_NAME)
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mHasRegisteredReceiver) {
            AppLog.debug(TAG, "onDestroy: unregisterReceiver")
            applicationContext?.let { context ->
                runCatching {
                    // runCatching keeps a failing unregister from crashing teardown; the failure
                    // is only logged.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(closeBroadcast)
                }.onFailure {
                    AppLog.error(TAG, "onDestroy: unregisterReceiver error ${it.message}")
                }
            }
        }
    }
}
