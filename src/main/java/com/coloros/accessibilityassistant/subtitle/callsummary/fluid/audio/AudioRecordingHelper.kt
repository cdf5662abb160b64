/*
 * Tracks which apps are recording audio during a VoIP call and broadcasts that set inside the app.
 * startInitialization runs on a background thread, registers an AudioManager recording callback,
 * then queries the current recordings once. That result is posted to the main thread, where
 * initActiveRecording stores it and adds enabled smart-voice packages to CallEntranceData. Later
 * recording changes are handled on a dedicated handler thread; they update the shared volatile
 * fields and send a package-limited broadcast. destroy unregisters the callback, clears both
 * fields and posts CallEntranceData cleanup to the main thread.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid.audio

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.AudioRecordingConfiguration
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.runOnBackground
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.subtitle.SubtitleState
import com.coloros.accessibilityassistant.subtitle.VoipScenesManager
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CallEntranceData
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import java.lang.reflect.Method

object AudioRecordingHelper {
    /**
     * The thread is created on first use and started before its looper is taken, so callback work
     * stays off the main thread.
     */
    private val handlerLazy = lazy {
        Handler(HandlerThread("AccessAudioRecord").apply { start() }.looper)
    }

    /**
     * Written from the callback thread, the main thread and setRecordingActive callers, so
     * volatile keeps reads current.
     */
    @Volatile
    private var isRecordingActive = false
    /**
     * Null before initialization and after destroy. Otherwise it holds the last list from
     * toDetailList, which is replaced whole and never edited.
     */
    @Volatile
    private var activePackages: ArrayList<AudioDetailData>? = null

    private val recordingCallback = object : AudioManager.AudioRecordingCallback() {
        override fun onRecordingConfigChanged(configs: List<AudioRecordingConfiguration>?) {
            AppLog.info("AudioRecordingHelper", """audioRecordingCallback: some audio recording has changed: call: ${CallEntranceData.voipPackages.isEmpty()}, configs: ${configs?.size}""")

            // With no tracked VoIP call nothing is stored or broadcast; only the summary-shown
            // flag is set.
            if (CallEntranceData.voipPackages.isEmpty()) {
                SubtitleState.getInstance().isSummaryShown = true
                return
            }

            // For example, two configs where one package cannot be read give true here but a
            // one-entry list below.
            isRecordingActive = !configs.isNullOrEmpty()
            activePackages = toDetailList(configs)
            // setPackage keeps delivery inside this app, and receivers read the list under the key
            // pkgs.
            val intentAudioUseOfVoip = Intent("com.oplus.translate.ACTION_AUDIO_VOIP_CALL_RECORD_STATE")
            intentAudioUseOfVoip.setPackage("com.coloros.accessibilityassistant")
            intentAudioUseOfVoip.putParcelableArrayListExtra("pkgs", activePackages)
            AccessibilityApplication.getInstance().sendBroadcast(intentAudioUseOfVoip)
        }
    }

    fun getActivePackages(): ArrayList<AudioDetailData>? = activePackages

    fun isRecordingActiveNow(): Boolean = isRecordingActive

    fun setRecordingActive(active: Boolean) {
        isRecordingActive = active
    }

    private fun getHandler() = handlerLazy.value

    // 通过反射读取录音客户端的包名，失败时返回空串
    private fun getRecordingPackage(config: AudioRecordingConfiguration): String =
        try {
            // Any failure, such as a missing method or a null result failing the String cast,
            // falls back to an empty string.
            val method: Method = config.javaClass.getMethod("getClientPackageName")
            method.isAccessible = true
            method.invoke(config) as String
        } catch (e: Throwable) {
            AppLog.warn("AudioRecordingHelper", "getRecordingPackage: error $e")
            ""
        }

    /**
     * Returns a fresh list, empty for null or empty input. Entries keep config order, duplicates
     * stay, and empty package names are dropped.
     */
    private fun toDetailList(configs: List<AudioRecordingConfiguration>?): ArrayList<AudioDetailData> {
        val result = ArrayList<AudioDetailData>()
        if (configs.isNullOrEmpty()) return result
        configs.forEach { config ->
            val pkg = getRecordingPackage(config)
            if (!TextUtils.isEmpty(pkg)) {
                result.add(AudioDetailData(pkg, config.isClientSilenced))
            }
        }
        return result
    }

    private fun scheduleInit(packages: ArrayList<AudioDetailData>, isActive: Boolean) {
        // Hands the query result to the main thread so the field writes and CallEntranceData
        // updates happen there.
        ThreadUtils.postToMainDelayed {
            initActiveRecording(packages, isActive)
        }
    }

    private fun initActiveRecording(packages: ArrayList<AudioDetailData>?, isActive: Boolean) {
        AppLog.info("AudioRecordingHelper", """initActiveRecording: packages = ${packages?.size}, $isActive""")
        isRecordingActive = isActive
        activePackages = packages
        // When nothing is recording at start-up the subtitle feature is switched off and no VoIP
        // package is added.
        if (!isActive) {
            SubtitleState.getInstance().isEnabled = false
            AppLog.warn("AudioRecordingHelper", "initActiveRecording: translate service not support Recording")
            return
        }
        // Only recorders matching an app in this list become VoIP packages; for example, recorders
        // [x, y] with only y enabled add y.
        val enableApps = SmartVoiceDataManger.getSmartVoiceAppsAddTT(true)
        packages?.forEach {
            if (AppLog.isDebuggable()) {
                AppLog.debug("AudioRecordingHelper", """initActiveRecording: pkg = ${AppUtils.maskPackageName(it.packageName)}""")
            }
            if (enableApps.any { app -> app.pkgName == it.packageName}) {
                CallEntranceData.addVoipPackage(it.packageName)
            }
        }
    }

    private fun registerRecordingCallback(context: Context?) {
        if (context == null) {
            AppLog.warn("AudioRecordingHelper", "registerAudioRecordingCallback: context is null")
            return
        }
        AppLog.info("AudioRecordingHelper", "registerAudioRecordingCallback: ")
        // Failures are logged, not thrown, so startInitialization still goes on to the query.
        runCatching {
            val mgr = VoipScenesManager.getAudioManager()
            mgr?.registerAudioRecordingCallback(recordingCallback, getHandler())
            // Runs only if registration did not throw. Registration passes false here and
            // unregistration passes true.
            SummaryDataTrackReporter.reportEventRegistAudioRecording(false)
        }.onFailure {
            AppLog.error("AudioRecordingHelper", "registerAudioRecordingCallback e = $it")
        }
    }

    private fun queryActiveRecordings(cb: AudioChunkCallback) {
        runCatching {
            AppLog.debug("AudioRecordingHelper", "getActiveRecordingConfigurations")
            val mgr = VoipScenesManager.getAudioManager()
            // A null manager gives null configs, so an empty list and false are passed on.
            val configs = mgr?.activeRecordingConfigurations
            val active = configs?.isNotEmpty() == true
            cb.onAudioChunk(toDetailList(configs), active)
        }.onFailure {
            AppLog.error("AudioRecordingHelper", "registerAudioRecordingCallback e = $it")
        }
    }

    private fun unregisterRecordingCallback(context: Context?) {
        if (context == null) {
            AppLog.warn("AudioRecordingHelper", "unregisterAudioRecordingCallback: context is null")
            return
        }
        AppLog.info("AudioRecordingHelper", "unregisterAudioRecordingCallback:")
        runCatching {
            val mgr = VoipScenesManager.getAudioManager()
            mgr?.unregisterAudioRecordingCallback(recordingCallback)
            SummaryDataTrackReporter.reportEventRegistAudioRecording(true)
        }.onFailure {
            AppLog.error("AudioRecordingHelper", "registerAudioRecordingCallback e = $it")
        }
    }

    fun destroy() {
        AppLog.info("AudioRecordingHelper", "destroy:")
        // Unregistering comes before the fields are cleared, so later recording changes stop
        // writing them.
        unregisterRecordingCallback(AccessibilityApplication.getInstance())
        isRecordingActive = false
        activePackages = null
        // Cleared on the main thread, the same thread where initActiveRecording adds packages.
        ThreadUtils.postToMainDelayed {
            CallEntranceData.destroy()
        }
    }

    fun startInitialization() {
        // Registration and the one-time query run on a background thread, in that order.
        runOnBackground {
            registerRecordingCallback(AccessibilityApplication.getInstance())
            queryActiveRecordings(object : AudioChunkCallback {
                override fun onAudioChunk(packages: ArrayList<AudioDetailData>, isActive: Boolean) {
                    scheduleInit(packages, isActive)
                    // voipPackages may not yet hold packages from this query, because
                    // initActiveRecording is posted to the main thread and runs later.
                    SubtitleState.getInstance().isCallConnected = CallEntranceData.voipPackages.isNotEmpty()
                    SummaryDataTrackReporter.reportEventAudioRecordingData(CallEntranceData.voipPackages.joinToString(), null, true)
                }
            })
        }
    }
}
