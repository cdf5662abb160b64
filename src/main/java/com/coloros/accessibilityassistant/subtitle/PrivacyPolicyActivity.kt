/*
 * Hosts the privacy statement flow on a placeholder layout and closes itself when the flow ends.
 * onCreate reads the caller's binder listener and "from" code from the intent and registers a
 * local receiver for the close and agree broadcasts. It then builds the statement manager and
 * waits for SettingUtils.notifyUnitReady before showing the statement. Agreeing the statement
 * hands over to AigcPrivacyPolicyManager, whose result finishes the task and reports back to the
 * binder listener. onDestroy dismisses both managers' dialogs and unregisters the receiver.
 */
package com.coloros.accessibilityassistant.subtitle

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.SubtitleService
import com.coloros.accessibilityassistant.base.statement.PrivacySecurityPolicyManager
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.callsummary.usernotice.AigcPrivacyPolicyManager
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.CommonUtil
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.summary.ISummaryPrivacyListener

/**
 * 隐私声明弹窗activity。 接收隐私声明授权broadcast，主动关闭。
 */
class PrivacyPolicyActivity : Activity() {
    companion object {}

    /**
     * The agree action finishes the task. The other registered action, the subtitle
     * PrivacyPolicyActivity one, only dismisses the statement dialog and leaves the activity open.
     */
    private val closeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.getAction()
            if ("com.coloros.accessibilityassistant.aigc.agree" == action) {
                finishAndRemoveTask()
            } else {
                privacyManager?.dismissPolicyDialog()
            }
        }
    }

    private var privacyManager: PrivacySecurityPolicyManager? = null
    private var aigcManager: AigcPrivacyPolicyManager? = null
    /**
     * Stays null when the intent carries no "binder" extra, and the reports in onAgreed and
     * onDeclined are then skipped.
     */
    private var summaryListener: ISummaryPrivacyListener? = null
    /**
     * Passed to both policy checks as the caller's code; -1 means no code was given.
     */
    private var from: Int = -1

    /**
     * Runs on every resources lookup and resets fontScale to 1.0 before returning. A system font
     * scale such as 1.3 therefore does not enlarge this activity's text. The change is written
     * into the shared Resources through updateConfiguration.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        if (resources != null) {
            val configuration = resources.getConfiguration()
            configuration.fontScale = 1.0f
            resources.updateConfiguration(configuration, resources.getDisplayMetrics())
        }
        return resources!!
    }

     protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with CommonUtil.removeActivity in onDestroy.
        CommonUtil.addActivity(this)
        COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        setContentView(R.layout.activity_placeholder)
        AppLog.debug("PrivacyPolicyActivity", "onCreate()")
        summaryListener = intent?.extras?.getBinder("binder")?.let {
            ISummaryPrivacyListener.Stub.asInterface(it)
        }
        // An intent with extras but no "from" key yields getInt's default, the current -1. An
        // intent with no extras falls through the elvis to -1 as well.
        from = getIntent()?.getExtras()?.getInt("from", from) ?: from

        // Sent before this activity registers its own receiver below.
        LocalBroadcastManager.getInstance(getApplicationContext())
            .sendBroadcast(
                Intent("com.coloros.accessibilityassistant.title.PrivacyPolicyActivity")
                    .setPackage("com.coloros.accessibilityassistant")
            )
        // 接收关闭广播
        val filter = IntentFilter()
        filter.addAction("com.coloros.accessibilityassistant.subtitle.PrivacyPolicyActivity")
        filter.addAction("com.coloros.accessibilityassistant.aigc.agree")
        LocalBroadcastManager.getInstance(getApplicationContext())
            .registerReceiver(closeReceiver, filter)
        // Built once per instance, and its callback owns the whole result path. onDismissed does
        // nothing, so dismissing the dialog alone neither finishes the activity nor reports to the
        // listener.
        if (privacyManager == null) {
            privacyManager = PrivacySecurityPolicyManager(
                this,
                object : PrivacySecurityPolicyManager.PolicyCallback {
                    // The statement is stored (the flag reads true while it is still to be
                    // agreed) and the notice marked agreed. The notice's further steps for this
                    // caller (plan answer, first-open card, AI authorisation) follow; only their
                    // end tells the caller the flow finished.
                    override fun onPermitChecked() {
                        SubtitlePrefDb.setSubtitleStatementAgreed(false)
                        ConfigPrefs.statementType = false
                        SettingUtils.markPrivacyAgreed()
                        // Kept in a field so onDestroy can dismiss its dialogs. onPrivacyDisagree
                        // and a false result both end in onDeclined.
                        aigcManager = AigcPrivacyPolicyManager(this@PrivacyPolicyActivity, object : AigcPrivacyPolicyManager.PrivacyCallback {
                            override fun onPrivacyDisagree() = onDeclined()
                            override fun onPrivacyResult(result: Boolean, authorizeFlag: Boolean) =
                                if (result) onAgreed() else onDeclined()
                        }).apply { checkPrivacyPolicyAndPermission(from) }
                    }

                    // The agree broadcast goes out before the task is finished. The summary
                    // listener is then told the flow finished ("isFinished"), so the caller goes on.
                    private fun onAgreed() {
                        LocalBroadcastManager.getInstance(applicationContext)
                            .sendBroadcast(
                                Intent("com.coloros.accessibilityassistant.subtitle.agree")
                                    .setPackage("com.coloros.accessibilityassistant")
                            )
                        finishAndRemoveTask()
                        summaryListener?.onRecordSummaryState(Bundle().apply { putBoolean("isFinished", true) })
                    }

                    // Reports an empty Bundle, so the caller finds no "isFinished" key. It also
                    // removes the subtitle card view after finishing the task.
                    override fun onDeclined() {
                        finishAndRemoveTask()
                        summaryListener?.onRecordSummaryState(Bundle())
                        SubtitleViewManager.instance.removeCardView()
                    }

                    override fun onDismissed() {
                    }
                },
            )
        }

        // The callback may arrive after the activity is gone, so it returns early when finishing
        // or destroyed. A ret of -1 finishes the task without showing the statement. Any other
        // value shows the statement for this "from" code and clears the subtitle-on-keyguard
        // setting.
        SettingUtils.notifyUnitReady { ret: Int ->
            if (this.isFinishing || this.isDestroyed) {
                AppLog.warn("PrivacyPolicyActivity", "isDeviceSupportAISummary: activity is null or destroy")
                return@notifyUnitReady
            }
            if (ret != -1) {

                privacyManager?.checkPermitPrivacyPolicy(from)
                SettingUtils.clearSubtitleOnKeyguardLocked()
            } else {
                finishAndRemoveTask()
            }
        }

    }

    /**
     * Teardown errors are logged, not thrown, so super.onDestroy() still runs. The subtitle
     * service is stopped while the statement is still to be agreed (the stored flag reads true).
     */
    override fun onDestroy() {
        try {
            CommonUtil.removeActivity(this)
            if (SubtitlePrefDb.isSubtitleStatementAgreed()) {
                SubtitleService.stopService(AccessibilityApplication.getInstance())
            }

            if (privacyManager != null) {
                privacyManager?.dismissAllDialogs()
            }
            // aigcManager is set only in onPermitChecked, so this does nothing when the statement
            // was never agreed.
            aigcManager?.dismissAllDialogs()
            // Pairs with the registration in onCreate; it keeps the broadcast manager from holding
            // this destroyed activity's receiver.
            LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(closeReceiver)
            AppLog.warn("PrivacyPolicyActivity", "onDestroy()")
        } catch (e: Exception) {
            AppLog.debug("PrivacyPolicyActivity", "onDestroy()," + e.message)
        }

         super.onDestroy()
    }
}
