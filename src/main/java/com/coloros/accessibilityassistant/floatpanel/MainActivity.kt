/*
 * Placeholder Activity that routes launches. An intent carrying this app's package, as
 * startMainActivity sends, runs the accessibility and privacy-policy checks. Once the policy is
 * accepted, it clears ConfigPrefs.statementType and toggles FloatViewManager's window. Other
 * intents, including the market action, show a subtitle hint or start PanelService, then finish. A
 * local broadcast receiver lets isPrivacyPolicyActive both detect and close an open policy dialog.
 */
package com.coloros.accessibilityassistant.floatpanel

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.PanelService
import com.coloros.accessibilityassistant.base.statement.PrivacySecurityPolicyManager
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.utils.AccessibilityUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.CommonUtil
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.coloros.translate.TranslateInitializer

/**
 * <b>Description:</b> 主页面
 * <p>
 * 功能1：处理启动主页面、显示隐私政策；
 * 功能2：判断无障碍是否开启，未开启跳转无障碍设置页面；
 * 功能3：点击图标启动悬浮窗
 */
class MainActivity : Activity() {
    /**
     * Dismisses the policy dialog when the local privacy broadcast arrives; registered in
     * checkAndShowPrivacyPolicy and removed in onDestroy.
     */
    private val mCloseBoradCast = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLog.debug(TAG, "mCloseBoradCast ${intent?.action}")
            if (PRIVACY_POLICY_ACTIVITY == intent?.action) {
                policyManager?.dismissPolicyDialog()
            }
        }
    }

    // 隐私政策管理器
    private var policyManager: PrivacySecurityPolicyManager? = null

    /**
     * 检查无障碍是否开启，开启则展示隐私政策，否则跳转无障碍设置页面
     */
    private fun checkAndShowPrivacyPolicy() {
        // Initialises the translate module and registers the close receiver before any dialog is
        // shown.
        TranslateInitializer.init(applicationContext)

        LocalBroadcastManager.getInstance(applicationContext)
            .registerReceiver(mCloseBoradCast, IntentFilter(PRIVACY_POLICY_ACTIVITY))

        // With accessibility on, the policy manager is created once and asked to check. Accepting
        // passes !PanelService.isPanelShowing() as isForceShow, so a showing panel is left open.
        if (AccessibilityUtils.hasEnabledAccessibilityService(this)) {
            // 发送展示隐私政策指令
            if (policyManager == null) {
                policyManager = PrivacySecurityPolicyManager(this,
                    object : PrivacySecurityPolicyManager.PolicyCallback {
                        override fun onPermitChecked() {
                            // 切换语音悬浮窗
                            ConfigPrefs.statementType = false
                            FloatViewManager.getInstance().toggleSmartVoiceView(!PanelService.isPanelShowing())
                            finishAndRemoveTask()
                        }

                        override fun onDeclined() {
                            finishAndRemoveTask()
                        }

                        override fun onDismissed() {
                            finishAndRemoveTask()
                        }
                    })
            }
            policyManager?.checkPermitPrivacyPolicy()
        } else {
            // 未开启无障碍
            ViewAnimUtils.displayById(R.string.toast_switch_app)
            // Without accessibility, a toast is shown and accessibility settings open with this
            // service's component under the fragment key; the result returns to onActivityResult.
            val accessibilityIntent = Intent(ACTION_ACCESSIBILITY_SETTINGS).apply {
                setPackage(PACKAGE_NAME_ANDROID_SETTINGS)
                putExtra(
                    PACKAGE_NAME_KEY,
                    "com.coloros.accessibilityassistant/com.coloros.accessibilityassistant.ColorAccessibilityService"
                )
            }
            startActivityForResult(accessibilityIntent, REQUEST_CODE_ACCESSIBILITY)
        }
    }

    /**
     * 根据当前模式启动对应的UI功能
     */
    private fun showSubtitleOrOverlay() {
        // When subtitles are showing, no window opens: a hint names the running feature, or
        // nothing is shown when the combined card is up. Otherwise PanelService starts unless the
        // float window is already up.
        AppLog.debug(TAG, "startSubtitleService")
        // 是否正在显示字幕
        val isShowSubtitle = SubtitleViewManager.instance.isRealShow()
        if (isShowSubtitle) {
            AppLog.warn(TAG, "getRealShow()")
            SubtitleCardManager.instance.getTopCardView()
            // If the combined card is showing, no hint is shown.
            if (SubtitleCardManager.instance.isCombineCardShow()) {
                AppLog.warn("SubtitleViewManager", "doBusinessOnResume: combineCard is show")
                return
            }
            // 根据正在进行的业务提示
            if (ApplicationMutualExclusionControl.isCallSummaryOpen()) {
                ViewAnimUtils.displayIdWithDuration(
                    R.string.fluid_summary_finished,
                    R.drawable.global_logo
                )
            } else if (ApplicationMutualExclusionControl.isRecordSessionOpen()) {
                ViewAnimUtils.displayIdWithDuration(
                    R.string.fluid_record_finished,
                    R.drawable.global_logo
                )
            } else if (ApplicationMutualExclusionControl.isSubtitleEngineOpen()) {
                ViewAnimUtils.displayIdWithDuration(
                    R.string.fluid_subtitle_finished,
                    R.drawable.global_logo
                )
            }

        } else {
            // While the float window is shown, nothing is shown apart from the log.
            if (FloatViewManager.getInstance().mFloatViewShow) {
                AppLog.warn(TAG, "showOpenOverlaySwitchDialog()")
            } else {
                startService(Intent(this, PanelService::class.java).setAction("com.coloros.accessibilityassistant.panel"))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from settings repeats the policy flow only if accessibility is now enabled;
        // otherwise the Activity closes.
        if (requestCode == REQUEST_CODE_ACCESSIBILITY && AccessibilityUtils.hasEnabledAccessibilityService(
                this
            )
        ) {
            // 发送展示隐私政策指令
            if (policyManager == null) {
                policyManager = PrivacySecurityPolicyManager(this,
                    object : PrivacySecurityPolicyManager.PolicyCallback {
                        override fun onPermitChecked() {
                            // 切换语音悬浮窗
                            ConfigPrefs.statementType = false
                            FloatViewManager.getInstance().toggleSmartVoiceView(!PanelService.isPanelShowing())
                            finishAndRemoveTask()
                        }

                        override fun onDeclined() {
                            finishAndRemoveTask()
                        }

                        override fun onDismissed() {
                            finishAndRemoveTask()
                        }
                    })
            }
            policyManager?.checkPermitPrivacyPolicy()
        } else {
            finishAndRemoveTask()
        }
    }

    /**
     * 创建空白占位布局，展示隐私政策或启动悬浮窗后关闭自身
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme overlays are applied before the layout is set.
        COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        setContentView(R.layout.activity_placeholder)
        // 注册到全局管理列表
        CommonUtil.addActivity(this)
        AppLog.debug(TAG, "onCreate()")
        val action = intent?.action
        AppLog.debug(TAG, "onCreate(), action: $action" + "package: ${intent?.`package`}")
        // Market and plain launches cancel the pending combined stop, go through
        // showSubtitleOrOverlay and close. An intent for this package shows the policy flow and
        // stays until a policy callback finishes it.
        if (ACTION_OPEN_APP_MARKET == intent?.action) {
            // 从应用市场拉起
            ApplicationMutualExclusionControl.removeCombineStopSelf()
            showSubtitleOrOverlay()
            finishAndRemoveTask()
        } else if (PACKAGE_NAME == intent?.`package`) {
            // 显示隐私政策
            checkAndShowPrivacyPolicy()
        } else {
            // 仅显示悬浮窗
            ApplicationMutualExclusionControl.removeCombineStopSelf()
            showSubtitleOrOverlay()
            finishAndRemoveTask()
        }
    }

    /**
     * 清除数据
     */
    override fun onDestroy() {
        // Cleanup errors are logged, so super.onDestroy always runs.
        try {
            CommonUtil.removeActivity(this)
            policyManager?.dismissAllDialogs()
            AppLog.debug(TAG, "MainActivity, onDestroy()")
            LocalBroadcastManager.getInstance(applicationContext)
                .unregisterReceiver(mCloseBoradCast)
        } catch (e: Exception) {
            AppLog.debug(TAG, "onDestroy()," + e.message)
        }
        super.onDestroy()
    }

    /**
     * 处理新的启动Intent
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        AppLog.debug(TAG, "onNewIntent, start float window")
        AppLog.debug(
            TAG,
            "onNewIntent, start float window, action${intent?.action}" + "package: ${intent?.`package`}"
        )
        // Same routing as onCreate, but without removeCombineStopSelf.
        if (ACTION_OPEN_APP_MARKET == intent?.action) {
            showSubtitleOrOverlay()
            finishAndRemoveTask()
        } else if (PACKAGE_NAME == intent?.`package`) {
            checkAndShowPrivacyPolicy()
        } else {
            showSubtitleOrOverlay()
            finishAndRemoveTask()
        }
    }

    companion object {
        private const val TAG = "MainActivity"
        // 关闭隐私政策弹窗的广播action
        const val PRIVACY_POLICY_ACTIVITY = "com.coloros.accessibilityassistant.title.PrivacyPolicyActivity"
        private const val PACKAGE_NAME = "com.coloros.accessibilityassistant"
        private const val ACTION_OPEN_APP_MARKET = "market.intent.action.MAIN_OPEN"
        private const val ACTION_ACCESSIBILITY_SETTINGS = "android.settings.ACCESSIBILITY_SETTINGS"
        private const val PACKAGE_NAME_ANDROID_SETTINGS = "com.android.settings"
        private const val PACKAGE_NAME_KEY = ":settings:fragment_args_key"
        // 请求是否开启无障碍状态码
        private const val REQUEST_CODE_ACCESSIBILITY = 0X00002000

        /**
         * 发送关闭隐私政策的广播，返回是否有接收者
         */
        fun isPrivacyPolicyActive(context: Context): Boolean {
            // LocalBroadcastManager returns true when some receiver for the action is registered,
            // such as mCloseBoradCast, which also dismisses the policy dialog.
            return LocalBroadcastManager.getInstance(context)
                .sendBroadcast(
                    Intent(PRIVACY_POLICY_ACTIVITY)
                        .apply { setPackage(PACKAGE_NAME) })
        }

        /**
         * 启动MainActivity
         */
        fun startMainActivity(context: Context) {
            // The package set here makes onCreate take the privacy-policy branch; NEW_TASK allows
            // starting from a non-Activity context.
            Intent(context, MainActivity::class.java).apply {
                setPackage(PACKAGE_NAME)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(this)
            }
        }
    }

}
