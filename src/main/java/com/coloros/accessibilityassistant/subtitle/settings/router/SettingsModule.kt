/*
 * Plugs the settings module into the router by handing out one SummaryService and one Router
 * object, each created once per module instance. The Router implementation is a thin adapter. It
 * forwards authorization to AISettings, AI download and subtitle calls to DownloadAiManager,
 * summary state to SettingUtils and preference reads to SubtitlePrefDb, and it opens the agreement
 * screens itself. Authorization results come back through AuthorizeResultCallback. The
 * record-notice screen reports back through a binder listener carried in its launch intent.
 * Several queries read the same source, so they change together.
 */
package com.coloros.accessibilityassistant.subtitle.settings.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.router.base.Module
import com.coloros.accessibilityassistant.subtitle.DownloadAiManager
import com.coloros.accessibilityassistant.subtitle.callsummary.settings.ShortcutHelper
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.settings.AccessibilityUserAgreementDetailActivity
import com.coloros.accessibilityassistant.subtitle.settings.UseAgreementDetailActivity
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.accessibilityassistant.utils.NetUtils
import com.oplus.aiunit.toolkits.AISettings
import com.oplus.aiunit.toolkits.callback.AuthorizeCallback
import com.oplus.summary.ISummaryPrivacyListener
import com.coloros.accessibilityassistant.common.R

import settings.PrivacyPolicyCallback
import router.Router
import settings.SummaryService

class SettingsModule : Module<Router, SummaryService>() {

    private companion object {
        private const val TAG = "SettingsModule"
    }

    /**
     * Built once with the module, so getServiceInterface returns this same object on every call.
     */
    private val summary: SummaryService = SummaryServiceImpl()

    override fun getServiceInterface(): SummaryService {
        return summary
    }

    /**
     * The same holds for the UI side: every getUiInterface call yields this one instance.
     */
    private val ui: Router = SettingsUiImpl()

    override fun getUiInterface(): Router {
        return ui
    }

    /**
     * Declares no members of its own, so it offers only what SummaryService itself provides.
     */
    private class SummaryServiceImpl : SummaryService

    /**
     * 授权回调
     */
    private class AuthorizeResultCallback(
        private val failedCallback: (Int) -> Unit,
        private val successCallback: () -> Unit
    ) : AuthorizeCallback {
        /**
         * Logs the error code, then passes it through unchanged.
         */
        override fun onFail(errorCode: Int) {
            AppLog.debug(TAG, "onFail, errorCode:$errorCode")
            failedCallback(errorCode)
        }

        override fun onSuccess() {
            AppLog.debug(TAG, "onSuccess")
            successCallback()
        }
    }

    private class SettingsUiImpl : Router {
        /**
         * 获取智能总结业务key
         * 用于隐私授权页面
         */
        fun getUnifiedSummaryKey(): String {
            // Both startAuthorize and isLoggedIn use this key, so the grant that is requested and
            // the status that is checked refer to the same business.
            return "unified_summary"
        }

        /**
         * 拉起授权页面
         */
        override fun startAuthorize(
            successCallback: () -> Unit,
            failedCallback: (Int) -> Unit
        ) {
            // The constructor takes the failure handler first. The two lambda types differ, so
            // swapping the arguments would not compile.
            val authorizeCallback = AuthorizeResultCallback(
                failedCallback,
                successCallback
            )
            // Passes the application context, so no Activity is held; the outcome arrives only
            // through the callback.
            AISettings.startAuthorizeGuide(
                AccessibilityApplication.sContext,
                getUnifiedSummaryKey(),
                authorizeCallback
            )
        }

        /**
         * 设置字幕开启/关闭状态
         */
        override fun applySubtitleSetting(
            type: Int,
            enable: Boolean,
            successCallback: () -> Unit,
            failedCallback: (Int) -> Unit
        ) {
            DownloadAiManager.applySubtitleSetting(
                type,
                enable,
                successCallback,
                failedCallback
            )
        }

        /**
         * 查询智能总结隐私结果
         */
        override fun checkSummaryAgreement(callback: (Boolean) -> Unit) {
            SettingUtils.querySummaryAgreement(callback = callback)
        }

        /**
         * 打开无障碍隐私协议
         */
        override fun openAccessibilityAgreement(
            mContext: Context,
            newTask: Boolean
        ) {
            // The explicit component plus setPackage keeps resolution inside this app's package.
            val intent = Intent(
                mContext,
                AccessibilityUserAgreementDetailActivity::class.java
            ).setPackage("com.coloros.accessibilityassistant")
            // Only a non-Activity context gets flags, because Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from outside an Activity. In that case
            // newTask chooses CLEAR_TASK, which wipes the target task first, over CLEAR_TOP. From
            // an Activity, the screen joins the caller's task with no flags and newTask is
            // ignored.
            if (mContext !is Activity) {
                if (newTask) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                } else {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
            }
            mContext.startActivity(intent)
            // The transition override must follow startActivity and is available only on an
            // Activity.
            if (mContext is Activity) {
                mContext.overridePendingTransition(
                    com.support.appcompat.R.anim.coui_open_slide_enter,
                    R.anim.activity_exit_no_alpha
                )
            }
        }

        /**
         * Reads the same source as isDownloadSuccess, so both report the same value.
         */
        override fun isSubtitleAvailable(): Boolean {
            return DownloadAiManager.isCallSummarySupported()
        }

        /**
         * 打开使用协议页面
         */
        override fun openUseAgreement(
            mContext: Context,
            newTask: Boolean
        ) {
            // Launched exactly as openAccessibilityAgreement, only with the use-agreement screen,
            // so any change to flags or transition belongs in both.
            val intent = Intent(
                mContext,
                UseAgreementDetailActivity::class.java
            ).setPackage("com.coloros.accessibilityassistant")
            if (mContext !is Activity) {
                if (newTask) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                } else {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
            }
            mContext.startActivity(intent)
            if (mContext is Activity) {
                mContext.overridePendingTransition(
                    com.support.appcompat.R.anim.coui_open_slide_enter,
                    R.anim.activity_exit_no_alpha
                )
            }
        }

        /**
         * 查询是否已创建快捷指令
         */
        override fun hasShortcut(): Boolean {
            val helper = ShortcutHelper
            return helper.isPinned(AccessibilityApplication.sContext)
        }

        override fun isSupportedDevice(): Boolean {
            // Returns AppUtils' system-user-foreground check, as isUserInForeground does.
            return AppUtils.isSystemUserForeground()
        }

        override fun requestSubtitlePermission(
            successCallback: (Boolean) -> Unit,
            failedCallback: (Int) -> Unit
        ) {
            DownloadAiManager.requestSubtitlePermission(successCallback, failedCallback)
        }

        /**
         * 查询智能总结总开关
         */
        override fun isSummaryEnabled(): Boolean {
            return DownloadAiManager.isSummaryEnabled()
        }

        /**
         * 创建录音卡片提示语界面修改的回调
         */
        override fun createRecordNoticeIntent(
            callback: PrivacyPolicyCallback
        ): Intent {
            // The listener is a binder stub. Putting it in the extras lets the started screen call
            // back, even from another process.
            val privacyStateListener = PrivacyStateListener(callback)
            return Intent().apply {
                action = "action.oplus.accessibilityassistant.record.usernotice"
                setPackage(AccessibilityApplication.sContext.packageName)
                // NEW_TASK lets callers start the intent from a non-Activity context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtras(Bundle().apply {
                    putBinder("binder", privacyStateListener)
                    putInt("from", 8)
                })
            }
        }

        /**
         * 录音卡片提示语界面修改的回调
         */
        private class PrivacyStateListener(
            private val callback: PrivacyPolicyCallback
        ) : ISummaryPrivacyListener.Stub() {
            /**
             * A null bundle is passed on as is. Calls arriving from another process run on a
             * binder thread, not the main thread.
             */
            override fun onRecordSummaryState(bundle: Bundle?) {
                callback.onPrivacyPolicyCallback(bundle)
            }
        }

        /**
         * 重置智能总结状态
         */
        override fun resetSummaryState() {
            SettingUtils.resetSummaryState()
        }

        /**
         * 查询实时字幕开关
         *
         * @return 是否开起
         */
        override fun isSubtitlePrefEnabled(): Boolean {
            // Answers from the statement-agreed flag, the same flag that BaseSplitScreenActivity
            // checks.
            return SubtitlePrefDb.isSubtitleStatementAgreed()
        }

        // Signed in means the AI Unit authorisation that the sign-in (startAuthorize) grants.
        override fun isLoggedIn(): Boolean =
            AISettings.getAuthorizeStatus(AccessibilityApplication.sContext, getUnifiedSummaryKey()) == 1

        /**
         * Always opens the authorization guide, even when isLoggedIn is already true. The lambda
         * drops the error code so that failedCallback can take no arguments.
         */
        override fun checkLogin(successCallback: () -> Unit, failedCallback: () -> Unit) =
            startAuthorize(successCallback) { failedCallback() }

        /**
         * Runs in two steps. The privacy-guide check runs first, and only its success starts the
         * download, with a fixed message id and the privacy flag the check reported;
         * failedCallback serves both steps.
         */
        override fun downloadAiUnit(successCallback: () -> Unit, failedCallback: (String) -> Unit) =
            DownloadAiManager.checkPrivacyGuide({ privacyAvailable ->
                showDownloadGuide(R.string.export_download_ai_voice_plugin_message, privacyAvailable, successCallback, failedCallback)
            }, failedCallback)

        // The download flow is over: its shared listener is dropped.
        override fun markDownloadHandled() = DownloadAiManager.removeDownloadListener()

        /**
         * True while the record session is open, according to the mutual-exclusion control.
         */
        override fun isOnRecordSummaryState(): Boolean = ApplicationMutualExclusionControl.isRecordSessionOpen()

        override fun isDownloadSuccess(): Boolean = DownloadAiManager.isCallSummarySupported()

        override fun isUserInForeground(): Boolean = AppUtils.isSystemUserForeground()

        /**
         * Wraps the lambda as a PrivacyPolicyCallback so both entry points build the intent the
         * same way.
         */
        override fun buildSummaryIntent(callback: (Bundle?) -> Unit): Intent =
            createRecordNoticeIntent(object : PrivacyPolicyCallback {
                override fun onPrivacyPolicyCallback(bundleResponse: Bundle?) = callback(bundleResponse)
            })

        /**
         * Runs startMethod at once on the calling thread and adds nothing.
         */
        override fun launchSummary(startMethod: () -> Unit) = startMethod()

        override fun isConnected(): Boolean = NetUtils.isNetworkAvailable()

        /**
         * Also reached from downloadAiUnit; the message id and privacy flag pass through
         * unchanged.
         */
        override fun showDownloadGuide(
            messageId: Int,
            isPrivacyAvailable: Boolean,
            successCallback: () -> Unit,
            failedCallback: (String) -> Unit
        ) = DownloadAiManager.download(messageId, isPrivacyAvailable, successCallback, failedCallback)

        /**
         * Finishing only drops the download listener, via markDownloadHandled.
         */
        override fun finish() = markDownloadHandled()
    }
}
