/*
 * Drives prompt-tone mixing for phone calls and VoIP apps through the translate engine's
 * mixAudioHandler. Call mixes start and stop by session id, while VoIP prompts are keyed by the
 * process uid as a string. A shared stub listener receives every completion and hands it to the
 * PromptListener stored under that id. Two uid sets track VoIP state: promptedUids holds uids that
 * got a start prompt. flushVoipPromptAudio moves those uids to mixedUids while it plays the end
 * prompt, so stopVoipMix knows which uids still need a stop.
 */
package com.coloros.accessibilityassistant.mixaudio

import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.translate.engine.IMixAudioListener
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * 混音管理
 */
object MixPromptAudioManager {
    private const val TAG = "MixPromptAudioManager"

    /**
     * Cached result of the feature query. It is null until first queried, then reused until the
     * locale country changes.
     */
    private var isCallPromptFeatureSupport: Boolean? = null

    /**
     * 事件监听器
     */
    private val listenerMap by lazy {
        // Maps a call session id or VoIP uid string to the listener awaiting its completion. An
        // entry is removed when its completion arrives.
        ConcurrentHashMap<String, PromptListener>()
    }

    /**
     * 已经提示音的uid
     */
    @Volatile
    private var promptedUids = ConcurrentHashMap.newKeySet<String>()

    /**
     * 已经混入提示音的uid
     */
    @Volatile
    private var mixedUids = ConcurrentHashMap.newKeySet<String>()

    /**
     * 提示音播放完毕
     */
    private val promptCompleteListener = object : IMixAudioListener.Stub() {
        override fun onPlayComplete(uid: String, promptType: Int) {
            AppLog.info(TAG, "onPlayComplete  uid:$uid  promptType:$promptType")
            // The listener is removed on every completion, so it fires at most once. Type 5
            // completions also clear the uid from mixedUids.
            val listener = listenerMap.remove(uid)
            if (promptType == 5) {
                mixedUids.remove(uid)
            }
            listener?.onFinished()
        }
    }

    /**
     * 检测是否支持通话提示音功能
     */
    private fun checkCallPromptFeatureSupport(): Boolean {
        val resources = AccessibilityApplication.sContext?.resources
        val configuration = resources?.configuration
        val currentCountry = configuration?.locale?.country ?: ""
        try {
            // The feature is queried again on first use or when the country differs from
            // sLastCountry. A thrown error, including a missing context, leaves the old cached
            // value in place.
            if (isCallPromptFeatureSupport == null || currentCountry != sLastCountry) {
                isCallPromptFeatureSupport = AppFeatureProviderUtils.isFeatureSupport(
                    AccessibilityApplication.sContext!!.contentResolver,
                    "com.android.incallui.support_record_prompt"
                )
                AppLog.debug(TAG, "isCallPromptFeatureSupport oldCounty $sLastCountry currentCounty:$currentCountry")
                sLastCountry = currentCountry
            }
        } catch (e: Throwable) {
            AppLog.error(TAG, "isCallPromptFeatureSupport error:$e")
        }
        // A null value, as when the first query threw, counts as unsupported.
        return isCallPromptFeatureSupport ?: false
    }

    /**
     * 是否支持提示音播放功能
     */
    private val exportEnabled: Boolean by lazy {
        VersionUtils.isFeatureDisabled()
    }

    private var sLastCountry = ""

    /**
     * 是否需要混音
     */
    fun isNeedMixAudio(isPhoneCall: Boolean = false, needExport: Boolean? = false): Boolean {
        AppLog.info(TAG, "isNeedMixAudio isPhoneCall:$isPhoneCall isExport:$exportEnabled isCallPromptFeature:$isCallPromptFeatureSupport")
        // Only a phone call without export asks for the call-prompt feature. Every other case
        // depends on exportEnabled alone.
        return if (isPhoneCall && needExport == true) {
            exportEnabled
        } else if (isPhoneCall) {
            exportEnabled && checkCallPromptFeatureSupport()
        } else {
            exportEnabled
        }
    }

    fun startCallMix(callId: String, listener: PromptListener? = null) {
        // Call mixes use prompt type 1 and may run without a listener.
        mixCallAudio(callId, 1, listener)
    }

    fun startVoipMix(callId: String, listener: PromptListener) {
        // 直接混音
        mixCallAudio(callId, 0, listener)
    }

    /**
     * 混音
     */
    private fun mixCallAudio(callSessionId: String, promptAudioType: Int, listener: PromptListener?) {
        AppLog.info(TAG, "mixCallAudio  listener:$listener")
        // 确保引擎已经初始化完成且媒体服务已准备就绪
        TranslateClients.getTranslateEngine().checkMixAudioEngine()
        val sessionId = callSessionId
        // Stored before the mix request so that a completion for this id can find it.
        listener?.let { listenerMap[callSessionId] = it }
        TranslateClients.getTranslateEngine().mixAudioHandler.mixPromptAudio(sessionId, true, promptAudioType, promptCompleteListener)
    }

    /**
     * 播出voip提示音
     *
     * @param uid   uid
     * @param promptAudioType 提示音类型
     */
    private fun mixVoipAudio(uid: String, promptAudioType: Int) {
        AppLog.debug(TAG, "mixVoipAudio uid:$uid")
        TranslateClients.getTranslateEngine().mixAudioHandler.mixPromptAudio(uid, false, promptAudioType, promptCompleteListener)
    }

    /**
     * 播出voip结束提示音
     */
    fun flushVoipPromptAudio() {
        AppLog.debug(TAG, "mixVoipEndPromptAudio size:${promptedUids.size}")
        // Each prompted uid gets the type 5 prompt and enters mixedUids. Its completion later
        // removes it from mixedUids.
        for (uid in promptedUids) {
            mixedUids.add(uid)
            mixVoipAudio(uid, 5)
        }
        promptedUids.clear()
    }

    /**
     * 播出voip提示音
     *
     * @param listener Voip提示音play事件监听器
     */
    fun startVoipPromptAudio(processUid: Int?, packageName: String?, listener: PromptListener, source: String) {
        AppLog.info(TAG, "mixVoipStartPromptAudio uid:$processUid packageName:${AppUtils.maskPackageName(packageName)}")
        // An invalid uid or an empty package finishes the listener at once without any mix.
        if (processUid == -1 || packageName.isNullOrEmpty()) {
            listener.onFinished()
            return
        }
        val uid = processUid.toString()
        if (promptedUids.contains(uid)) {
            AppLog.info(TAG, "mixVoipStartPromptAudio hasPrompted:${AppUtils.maskPackageName(packageName)}  uid:$uid")
            listener.onFinished()
            return
        }
        // Registered before the mix so that the completion callback can reach it. A uid is
        // prompted once until stopVoipMix or flushVoipPromptAudio removes it.
        listenerMap[uid] = listener
        promptedUids.add(uid)
        AppLog.info(TAG, "source:$source")
        // Source "2" plays type 3, "3" plays type 4, and anything else plays type 2.
        val promptType = when (source) {
            "2" -> 3
            "3" -> 4
            else -> 2
        }
        mixVoipAudio(uid, promptType)
    }

    /**
     * 停止通话混音
     */
    fun stopCallMix(callId: String) {
        // 确保引擎已经初始化完成且媒体服务已准备就绪
        TranslateClients.getTranslateEngine().checkMixAudioEngine()
        TranslateClients.getTranslateEngine().mixAudioHandler.stopMixPromptAudio(callId)
    }

    /**
     * 停止voip混音
     *
     * @param uid uid
     */
    fun stopVoipMix(uid: Int) {
        AppLog.debug(TAG, "stopMixVoipAudio uid:$uid")
        if (uid <= 0) {
            AppLog.info(TAG, "stopMixVoipAudio uid:$uid <= 0")
            return
        }
        val uidStr = uid.toString()
        promptedUids.remove(uidStr)
        // A stop goes to the engine only while a listener still waits under this uid or an end
        // prompt was mixed for it.
        if (listenerMap.containsKey(uidStr) || mixedUids.contains(uidStr)) {
            // 确保引擎已经初始化完成且媒体服务已准备就绪
            TranslateClients.getTranslateEngine().checkMixAudioEngine()
            TranslateClients.getTranslateEngine().mixAudioHandler.stopMixPromptAudio(uidStr)
        } else {
            AppLog.info(TAG, "stopMixVoipAudio $uidStr has not prompted")
        }
    }

    interface PromptListener {
        fun onFinished()
    }
}
