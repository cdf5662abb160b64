/*
 * Wraps the AI Unit library so callers can make sure the call summary plugin is present before
 * they use it. A privacy check reports whether privacy was already granted. download() then either
 * runs the settings update check or goes straight to queryAndDownload, which reads the
 * summary_panel scene data, skips work when nothing needs downloading, and otherwise queries the
 * current download before startDownload registers the shared listener and starts the request.
 * Results reach callers only through success and failure lambdas, with failures named by string
 * codes such as download_aiunit_fail. The object keeps mutable state in isSuppressed and in the
 * callbacks stored on downloadListener, and several public methods are only other names for
 * checkPrivacyGuide or showDownloadTips.
 */
package com.coloros.accessibilityassistant.subtitle

import android.os.Bundle
import android.content.Intent
import androidx.core.os.bundleOf
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.oplus.aiunit.core.data.DownloadType
import com.oplus.aiunit.download.api.AIDownload
import com.oplus.aiunit.download.api.CustomTerms
import com.oplus.aiunit.download.api.DownloadRequest
import com.oplus.aiunit.download.core.DownloadInfo
import com.oplus.aiunit.download.core.DownloadListener
import com.oplus.aiunit.toolkits.AISettings
import com.oplus.aiunit.toolkits.callback.SettingsCallback
import com.oplus.summary.ILanguageSelectCallback

/**
 * 获取 AIUnit 模型下载、升级、删除封装
 *
 */
object DownloadAiManager {

    /**
     * Set to false at the start of each download() call, and set to true when its settings
     * callback errors or when removeDownloadListener runs; while it is true, onSwitch in
     * download() ignores status 1.
     */
    private var isSuppressed = false

    /**
     * Resolved once on first use, so the feature flag picks the scene name one time and later flag
     * changes don't alter the cached value.
     */
    private val asrSceneNameLazy = lazy {
        if (VersionUtils.isFeatureDisabled()) "audio_asr_exp"
        else "aigc_call_summary"
    }

    fun getAsrSceneName() = asrSceneNameLazy.value

    private val aigcSceneNameLazy = lazy {
        "aigc_call_summary"
    }

    private val smartVoiceSceneNameLazy = lazy {
        if (VersionUtils.isFeatureDisabled()) {
            "smart_voice_summary"
        } else {
            "aigc_call_summary"
        }
    }

    fun getSmartVoiceSceneName() = smartVoiceSceneNameLazy.value

    /**
     * One listener is shared by every startDownload call; its callback fields are overwritten on
     * each call, so only the latest caller hears the result. Cancel and fail report a string code,
     * log a tracking event and call removeDownloadListener, while success only runs the callback.
     */
    private val downloadListener = object : BaseDownloadListener("registerListener") {
        var successCallback: (() -> Unit)? = null
        var failedCallback: ((String) -> Unit)? = null
        var downloadSceneName: String? = null
        override fun onSuccess(current: Long, total: Long, isUpdate: Boolean) {
            super.onSuccess(current, total, isUpdate)
            successCallback?.invoke()
        }

        override fun onCancel() {
            super.onCancel()
            failedCallback?.invoke("download_aiunit_cancel")
            TrackPanelUtil.trackException("", "plugin_download_cancel", -1, "Download cancel")
            removeDownloadListener()
        }

        override fun onFail(errorCode: Int) {
            super.onFail(errorCode)
            failedCallback?.invoke("download_aiunit_fail")
            TrackPanelUtil.trackException("", "plugin_download_fail", -1, "Download fail")
            removeDownloadListener()
        }
    }

    /**
     * 获取 通话摘要 模型是否下载成功
     */
    @JvmStatic
    fun isCallSummarySupported(): Boolean {
        return SettingUtils.isAiModeDownloadSuccess()
    }

    fun isSummaryEnabled(): Boolean {
        return SettingUtils.isAigcAuthorized()
    }

    /**
     * 检查隐私
     */
    @JvmStatic
    fun checkPrivacyGuide(successCallback: ((Boolean) -> Unit), failedCallback: ((String) -> Unit)) {
        val context = AccessibilityApplication.sContext

        // When privacy is already available, success gets true at once with no UI; otherwise the
        // guide is shown and success gets false, so callers can tell that the user has just
        // agreed.
        val isPrivacyAvailable = AISettings.isPrivacyAvailable(context)
        AppLog.debug("DownloadAiManager", "checkAiUnitPrivacyGuide: isPrivacyAvailable = $isPrivacyAvailable")
        if (isPrivacyAvailable) {
            successCallback.invoke(true)
            return
        }

        AISettings.startPrivacyGuide(context, object : SettingsCallback {
            override fun onError(code: Int) {
                AppLog.debug("DownloadAiManager", "downloadAiData: onError $code")
                failedCallback.invoke("privacy_aiunit_guide_error")
            }

            override fun onUI(status: Int) {
                AppLog.debug("DownloadAiManager", "downloadAiData: onUI")
            }

            override fun onSwitch(status: Int) {
                AppLog.debug("DownloadAiManager", "downloadAiData: onSwitch")
                // Only switch status 1 counts as agreement; any other status fails with
                // privacy_aiunit_guide_switch_close.
                when (status) {
                    1 -> {
                        successCallback.invoke(false)
                    }
                    else -> failedCallback.invoke("privacy_aiunit_guide_switch_close")
                }
            }
        }, true)
    }

    /** Checks the AI Unit's privacy guide; success gets whether privacy was already available. */
    @JvmStatic
    fun checkAiUnit(successCallback: (Boolean) -> Unit, failedCallback: (String) -> Unit) =
        checkPrivacyGuide(successCallback, failedCallback)

    /**
     * Another name for checkPrivacyGuide, like checkAiUnit.
     */
    @JvmStatic
    fun checkPluginDownload(successCallback: (Boolean) -> Unit, failedCallback: (String) -> Unit) =
        checkPrivacyGuide(successCallback, failedCallback)

    /**
     * Another name for checkPrivacyGuide, like checkAiUnit.
     */
    @JvmStatic
    fun prepareAiUnit(successCallback: (Boolean) -> Unit, failedCallback: (String) -> Unit) =
        checkPrivacyGuide(successCallback, failedCallback)

    /**
     * Downloads the plugin; the AI Unit's download page shows [titleId] as its description, and
     * success runs once the model is in place.
     */
    @JvmStatic
    fun showDownloadTips(
        titleId: Int,
        isPrivacyAvailable: Boolean,
        successCallback: () -> Unit,
        failedCallback: (String) -> Unit
    ) = download(titleId, isPrivacyAvailable, successCallback, failedCallback)

    /**
     * Another name for showDownloadTips.
     */
    @JvmStatic
    fun showDownloadDialog(titleId: Int, isPrivacyAvailable: Boolean, successCallback: () -> Unit, failedCallback: (String) -> Unit) =
        showDownloadTips(titleId, isPrivacyAvailable, successCallback, failedCallback)

    /** Runs [action] once the call summary plugin is downloaded; at once when it already is. */
    @JvmStatic
    fun runAfterPluginReady(action: () -> Unit) {
        if (isCallSummarySupported()) {
            action()
            return
        }
        // The flag from the guide is passed on to download, so a guide just agreed to (false)
        // skips the settings update check and goes straight to queryAndDownload. Failures in
        // either step are only logged, so action never runs on failure.
        checkPrivacyGuide({ available ->
            download(R.string.ai_call_summary_download_desc, available, action) {
                AppLog.warn("DownloadAiManager", "runAfterPluginReady: $it")
            }
        }, { AppLog.warn("DownloadAiManager", "runAfterPluginReady: $it") })
    }

    /** Subtitles need the AI Unit's privacy agreed; a refused guide fails with -1. */
    @JvmStatic
    fun requestSubtitlePermission(successCallback: (Boolean) -> Unit, failedCallback: (Int) -> Unit) =
        checkPrivacyGuide(successCallback) { failedCallback(-1) }

    /**
     * Turning a subtitle setting ([type]) on needs the subtitle permission first; turning it off
     * needs nothing.
     */
    @JvmStatic
    fun applySubtitleSetting(type: Int, enable: Boolean, successCallback: () -> Unit, failedCallback: (Int) -> Unit) {
        AppLog.debug("DownloadAiManager", "applySubtitleSetting: type = $type, enable = $enable")
        if (!enable) {
            successCallback()
            return
        }
        // The Boolean from the permission check is dropped, because callers here only need to know
        // that it succeeded.
        requestSubtitlePermission({ successCallback() }, failedCallback)
    }

    /**
     * When isPrivacyAvailable is false, as runAfterPluginReady passes right after the privacy
     * guide was shown, it goes straight to queryAndDownload. Otherwise AISettings.checkUpdate runs
     * first with its toast turned off, and the download continues only when onSwitch reports
     * status 1 before any error.
     */
    @JvmStatic
    fun download(
        titleId: Int,
        isPrivacyAvailable: Boolean = true,
        successCallback: () -> Unit,
        failedCallback: ((String) -> Unit)
    ) {
        // Reset so that a suppression left by an earlier error or by removeDownloadListener
        // doesn't block this run's onSwitch.
        isSuppressed = false

        if (!isPrivacyAvailable) {
            queryAndDownload(titleId, successCallback, failedCallback)
            return
        }

        val context = AccessibilityApplication.sContext
        val callback = object : SettingsCallback {
            override fun onError(code: Int) {
                // Set before reporting, so a later onSwitch from the same check can't start a
                // download after the failure has already been reported.
                isSuppressed = true
                AppLog.warn("DownloadAiManager", "download() onError: code = $code")
                failedCallback("privacy_aiunit_guide_error")
            }

            override fun onUI(status: Int) {
                AppLog.debug("DownloadAiManager", "onUI: $status")
            }

            override fun onSwitch(status: Int) {
                AppLog.debug("DownloadAiManager", "download() onSwitch: status = $status")
                if (!isSuppressed) when (status) {
                    1 -> queryAndDownload(titleId, successCallback, failedCallback)
                }
            }
        }
        AISettings.checkUpdate(context, true, callback, Bundle().apply {
            putBoolean("ai::key::disable_toast", true)
        })
    }

    private fun queryAndDownload(titleId: Int, successCallback: () -> Unit, failedCallback: ((String) -> Unit)) {
        // This fixed scene is used for the scene data query, the in-progress check, the query and
        // the download request, and removeDownloadListener removes the same name.
        val cloudDownloadSceneName = "summary_panel"
        val context = AccessibilityApplication.sContext

        val sceneData = AISettings.getSceneData(context, cloudDownloadSceneName)
        AppLog.debug("DownloadAiManager", "download: ${sceneData?.support}, ${sceneData?.downloadType}")

        if (sceneData == null) {
            AppLog.warn("DownloadAiManager", "download: getSceneData is null")
            failedCallback.invoke("download_aiunit_scene_data_is_null")
            return
        }

        // A download already running for the scene is not joined: the user sees a tip and the
        // caller gets download_aiunit_cancel.
        if (AIDownload.isDownloading(cloudDownloadSceneName)) {
            AppLog.debug("DownloadAiManager", "isDownLoading: true $cloudDownloadSceneName")
            ViewAnimUtils.showMessageByIdWithDuration(
                R.string.ai_cloud_downloading_tips,
                R.drawable.global_logo
            )
            failedCallback.invoke("download_aiunit_cancel")
            return
        }

        // With DOWNLOAD_NONE no download is started, and success runs at once without touching the
        // shared listener.
        if (sceneData.downloadType == DownloadType.DOWNLOAD_NONE) {
            successCallback.invoke()
            return
        }
        TrackPanelUtil.trackException("", "plugin_need_to_download", 0, "Need to download plugin.")

        AIDownload.queryByName(
            context, cloudDownloadSceneName,
            object : BaseDownloadListener("queryByName") {
                override fun onQuery(info: DownloadInfo?) {
                    AppLog.debug("DownloadAiManager", "onQuery(), $label, ${info?.state}")
                    // A queried state of 4 is handled like a running download, with the same tip
                    // and cancel code; a null info or any other state starts a new download.
                    if (info != null && info.state == 4) {
                        ViewAnimUtils.showMessageByIdWithDuration(
                            R.string.ai_cloud_downloading_tips,
                            R.drawable.global_logo
                        )
                        failedCallback.invoke("download_aiunit_cancel")
                    } else {
                        startDownload(titleId, cloudDownloadSceneName, successCallback, failedCallback)
                    }
                }
            }, 0, true
        )
    }

    /**
     * 执行模型下载任务
     */
    @JvmStatic
    fun startDownload(
        titleId: Int,
        downloadSceneName: String,
        successCallback: () -> Unit, failedCallback: ((String) -> Unit)
    ) {
        // Overwrites the callbacks of any earlier call on the shared listener before registering
        // it, so the results of this request go to these lambdas.
        downloadListener.successCallback = successCallback
        downloadListener.failedCallback = failedCallback
        downloadListener.downloadSceneName = downloadSceneName
        val context = AccessibilityApplication.sContext
        AIDownload.register(context, downloadSceneName, downloadListener)

        val aiDownloadRequest = DownloadRequest().apply {
            // The request's scene is fixed to summary_panel, while the listener is registered
            // under downloadSceneName; queryAndDownload passes that same value.
            this.sceneName = "summary_panel"
            enableProgressUI = true
            enableProgressCallback = true
            terms = CustomTerms().apply {
                title = ResourceUtils.getString(R.string.ai_cloud_download_title)
                description = ResourceUtils.getString(titleId)
            }
            // Turns off the library's finish notice; success is reported through successCallback
            // instead.
            extras = bundleOf(
                "download_finish_notice_enable" to false
            )
        }
        AIDownload.start(context, aiDownloadRequest)
    }

    /**
     * 查询多语言表
     */
    fun postExportLanguage(callback: () -> Unit) {
        // Runs later on the main thread. It builds a binder callback, hands it to the export
        // language activity through the intent extras and starts that activity in a new, cleared
        // task.
        ThreadUtils.postToMainDelayed {
            val selectCallback = object : ILanguageSelectCallback.Stub() {
                override fun callback(data: Bundle?) {
                    // A missing bundle or key counts as 0; only 1 runs callback, and any other
                    // value is only logged.
                    val switch = data?.getInt("switch", 0) ?: 0
                    AppLog.debug("DownloadAiManager", "callback: $switch")
                    if (switch == 1) {
                        callback.invoke()
                    }
                }
            }
            val bundle = Bundle()
            bundle.putBinder("binder", selectCallback)
            val context = AccessibilityApplication.sContext
            val intent = Intent("com.coloros.accessibilityassistant.EXPORT_LANGUAGE")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.`package` = "com.coloros.accessibilityassistant"
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Setting isSuppressed first means a pending settings onSwitch from download() won't start
     * another download; a failure in removeOnly is caught and logged.
     */
    fun removeDownloadListener() {
        AppLog.debug("DownloadAiManager", "removeOnlyDownloadListener(): ")
        runCatching {
            isSuppressed = true
            AIDownload.removeOnly("summary_panel")
        }.onFailure {
            AppLog.debug("DownloadAiManager", "removeOnlyDownloadListener(), removeOnly error ${it.message}")
        }
    }

    /**
     * Gives every AI Unit download callback a log line tagged with label; subclasses override only
     * the events they act on and call super to keep the log.
     */
    abstract class BaseDownloadListener(val label: String) : DownloadListener {
        override fun onStart(current: Long, total: Long) {
            AppLog.debug("DownloadAiManager", "onStart(), $label")
        }

        override fun onProgress(current: Long, total: Long, speed: Long) {
            AppLog.debug("DownloadAiManager", "onProgress(), $label")
        }

        override fun onPrepare(current: Long, total: Long) {
            AppLog.debug("DownloadAiManager", "onPrepare(), $label")
        }

        override fun onSuccess(current: Long, total: Long, isUpdate: Boolean) {
            AppLog.debug("DownloadAiManager", "onSuccess(), $label")
        }

        override fun onInstall() {
            AppLog.debug("DownloadAiManager", "onInstall(), $label")
        }

        override fun onFail(errorCode: Int) {
            AppLog.debug("DownloadAiManager", "onFail(), $label, $errorCode")
        }

        override fun onCancel() {
            AppLog.debug("DownloadAiManager", "onCancel(), $label")
        }
    }
}
