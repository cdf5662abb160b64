/*
 * Coordinates the recording, summary and subtitle businesses when a second call scenario starts or
 * one of several scenarios stops, using GlobalBusinessCacheManager to know which scenarios exist.
 * startNewGlobalBusiness refuses a scenario whose package and call type are already cached or when
 * the cache is full. Otherwise it destroys the global recorder, starts each running business again
 * under a fresh callId and may report a stream-group change. removeGlobalBusiness stops the
 * current businesses and, when other scenarios remain cached, registers a delayed task that
 * resumes the newest cached scenario through resumeBusinessSecretly. The binders come from
 * BusinessServiceLocator and SubtitleImplRouter, and each call through them is skipped when a
 * binder is null.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache

import android.os.Bundle
import androidx.core.os.bundleOf
import business.BusinessServiceLocator
import subtitle.ExitListener
import subtitle.SubtitleImplRouter
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.AudioStreamClassifier
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalRecordManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AppUtils
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 全局业务重启管理器：处理多场景下录音/字幕/总结的静默停止、启动与续录。
 */
internal object GlobalBusinessRestartManager {


    /**
     * 根据缓存数据恢复运行中的业务。
     *
     * @param key 缓存键
     * @param list 缓存数据
     */
    private fun resumeBusinessSecretly(key: GlobalRecordKey?, list: CopyOnWriteArrayList<GlobalBusinessValue>?) {
        AppLog.warn(TAG, "resumeBusinessSecretly, ${AppUtils.maskPackageName(key?.callPackage)}")
        // All three states are read before anything is destroyed, so later decisions use the state
        // from before the restart.
        val isRecordRunning = ApplicationMutualExclusionControl.isGlobalRecordRunning(false, null)
        val isSummaryRunning = ApplicationMutualExclusionControl.isGlobalSummaryRunning(false, null)
        val isSubtitleOpen = ApplicationMutualExclusionControl.isGlobalSubtitleOpen(false, null)
        val needResume = isRecordRunning || isSummaryRunning || isSubtitleOpen
        if (needResume) {
            AppLog.debug(TAG, "resumeBusinessSecretly, asrID = ${key?.asrUUID}")
            GlobalRecordManager.forceDestroy()
            // A null key still triggers a restart, with a random asrUUID and null package, uid and
            // call type.
            val asrUUID = key?.asrUUID ?: UUID.randomUUID().toString()
            GlobalRecordManager.setBasicParam(asrUUID, key?.callPackage, key?.uid, key?.callType)
            GlobalRecordManager.restartRecord()
        }

        // ASR is restarted only for summary or subtitle; recording alone restarts just the
        // recorder.
        if (isSummaryRunning || isSubtitleOpen) GlobalRecordManager.restartAsr()

        // 使用缓存列表中对应类型的 callId 恢复各业务运行
        if (isRecordRunning && list != null) {
            // The callId comes from the first cached entry of this type. If the list has no such
            // entry, this business is not resumed even though it was running.
            val callId = GlobalBusinessCacheManager.findByType(list, RecordCacheType.TYPE_RECORD)?.callId
            callId?.let { BusinessServiceLocator.getInstance().getBinderSet()?.getRecordBinder()?.resumeRecordSecretly(it, null) }
        }
        if (isSummaryRunning && list != null) {
            val callId = GlobalBusinessCacheManager.findByType(list, RecordCacheType.TYPE_SUMMARY)?.callId
            callId?.let { BusinessServiceLocator.getInstance().getBinderSet()?.getSummaryBinder()?.resumeSummarySecretly(it, null) }
        }
        if (isSubtitleOpen && list != null) {
            val callId = GlobalBusinessCacheManager.findByType(list, RecordCacheType.TYPE_SUBTITLE)?.callId
            callId?.let { (SubtitleImplRouter.instance.getUiInterface() as ExitListener?)?.getBinder()?.resumeSubtitleSecretly(it, null) }
        }
    }

    /**
     * 为新场景静默启动正在运行的录音/总结/字幕，每个业务使用独立的 callId。
     */
    private fun startRunningBusinesses(bundle: Bundle) {
        // Each running business gets its own UUID. It is written to both callId and callUuid in
        // the shared bundle just before that binder's start call, overwriting the previous
        // business's value. The caller's bundle keeps the last id written.
        fun generateCallId(): String = UUID.randomUUID().toString()

        // 录音
        BusinessServiceLocator.getInstance().getBinderSet()?.getRecordBinder()?.let { binder ->
            if (binder.isGlobalRecordRunning(false, null)) {
                val callId = generateCallId()
                bundle.putString("callId", callId)
                bundle.putString("callUuid", callId)
                binder.startRecordSecretly(bundle)
            }
        }

        // 总结
        BusinessServiceLocator.getInstance().getBinderSet()?.getSummaryBinder()?.let { binder ->
            if (binder.isGlobalSummaryRunning(false, null)) {
                val callId = generateCallId()
                bundle.putString("callId", callId)
                bundle.putString("callUuid", callId)
                binder.startSummarySecretly(bundle)
            }
        }

        // 字幕
        (SubtitleImplRouter.instance.getUiInterface() as ExitListener?)?.getBinder()?.let { binder ->
            if (binder.isGlobalSubtitleOpen(false, null)) {
                val callId = generateCallId()
                bundle.putString("callId", callId)
                bundle.putString("callUuid", callId)
                binder.startSubtitleSecretly(bundle)
            }
        }
    }

    /**
     * 静默停止当前所有业务。
     */
    private fun stopBusinessSecretly(bundle: Bundle) {
        AppLog.info(TAG, "stopBusinessSecretly")
        // Stops in the order record, subtitle, summary, all with the caller's bundle; a missing
        // binder is skipped silently.
        BusinessServiceLocator.getInstance().getBinderSet()?.getRecordBinder()?.stopRecordSecretly(bundle)
        (SubtitleImplRouter.instance.getUiInterface() as ExitListener?)?.getBinder()?.stopSubtitleSecretly(bundle)
        BusinessServiceLocator.getInstance().getBinderSet()?.getSummaryBinder()?.stopSummarySecretly(bundle)
    }

    /**
     * 根据 bundle 中的包名和通话类型查找缓存 Key。
     */
    private fun findRecordKey(bundle: Bundle?): GlobalRecordKey? {
        val pkg = bundle?.getString("callPackageName")
        // getInt yields 0 when the bundle lacks callType, while a null bundle gives a null
        // callType, which never matches a key.
        val callType = bundle?.getInt("callType")
        val key = GlobalBusinessCacheManager.findKeyByPackage(pkg, callType)
        AppLog.info(TAG, "findGlobalRecordKey, callPackage = ${AppUtils.maskPackageName(pkg)}, callType = $callType, find ${key != null}")
        return key
    }

    /**
     * 其他场景的音频流分组与当前不同时上报埋点。
     */
    private fun trackTypeChange(bundle: Bundle) {
        val callType = bundle.getInt("callType")
        // A missing package defaults to an empty string, so the later non-null assertion cannot
        // fail for a missing key.
        val callPackage = bundle.getString("callPackageName", "")
        var appName = bundle.getString("appName")
        val callTypeName = AudioStreamClassifier.getStreamGroupName(callType)
        GlobalBusinessCacheManager.findOtherKey(callPackage, callType)?.let { otherKey ->
            val otherStreamType = AudioStreamClassifier.getStreamGroupName(otherKey.callType)
            // The report is sent only when the other scenario's stream group name differs from
            // this one's. The label pairs this app's name, taken from the bundle or looked up by
            // package, with this call's group name.
            if (otherStreamType != callTypeName) {
                val callPackageName = AppUtils.getAppName(otherKey.callPackage)
                if (appName == null) {
                    appName = AppUtils.getAppName(callPackage!!)
                }
                SummaryDataTrackReporter.reportMultiAudioChannelChange(callPackageName, "$appName-$callTypeName")
            }
        }
    }

    /**
     * @param extra 当前停止业务携带的辅助数据
     * @param endApplication 回调，参数为是否需要关闭业务
     */
    fun removeGlobalBusiness(extra: Bundle, endApplication: (Boolean) -> Unit) {
        // needCloseBusiness is true when this scenario is cached or any business is still saving.
        // cacheCount is the number of other cached keys, and computing it also marks this key as
        // excluded.
        val key = findRecordKey(extra)
        val summarySave = ApplicationMutualExclusionControl.isGlobalSummarySaving(true, null)
        val recordSave = ApplicationMutualExclusionControl.isGlobalRecordSaving(true, null)
        val subtitleSave = ApplicationMutualExclusionControl.isGlobalSubtitleSaving(true, null)
        val needCloseBusiness = key != null || summarySave || recordSave || subtitleSave
        val cacheCount = GlobalBusinessCacheManager.countExcluding(key)
        AppLog.info(TAG, "removeGlobalBusiness: needCloseBusiness = $needCloseBusiness, " +
                "summarySaving = $summarySave, globalRecordSaving = $recordSave, subtitleSaving = $subtitleSave")
        // The application ends only when no other scenario remains. Example: keys A and B are
        // cached and A stops, so cacheCount is 1, endApplication is not called, and a resume task
        // is registered.
        if (cacheCount <= 0) endApplication(needCloseBusiness)
        if (needCloseBusiness) {
            AppLog.info(TAG, "removeGlobalBusiness, stop and resume, cachedSizeExceptSelf = $cacheCount")
            // 移除已注册的续录任务
            GlobalDelayTaskManager.removeTask(GlobalDelayTaskManager.DelayTaskType.RESUME_RECORD)
            // Any earlier resume task is removed first, so only one is pending. The new task is
            // built only when other scenarios remain, and it carries this key's asrUUID under
            // asr_uuid.
            if (cacheCount > 0) {
                val asrUUID = key?.asrUUID
                val extraData = bundleOf("asr_uuid" to asrUUID)
                GlobalDelayTaskManager.registerTask(GlobalDelayTaskManager.DelayTaskType.RESUME_RECORD,
                    GlobalDelayTaskManager.TaskContent(extraData) {
                        // The newest cached key is looked up when the task runs, not when it is
                        // registered.
                        GlobalBusinessCacheManager.getLastEntry()?.let { entry ->
                            resumeBusinessSecretly(entry.first, entry.second)
                        }
                    })
            }
            // Stopping happens after the resume task is registered and only when needCloseBusiness
            // is true.
            stopBusinessSecretly(extra)
        }
    }

    fun startNewGlobalBusiness(newInfo: Bundle) {
        val key = findRecordKey(newInfo)
        // A scenario whose package and call type are already cached is not started again.
        if (key != null) {
            AppLog.warn(TAG, "startNewGlobalBusiness, function with this package is running")
            return
        }
        val cacheFull = GlobalBusinessCacheManager.isFull()
        if (cacheFull) {
            val pkgs = GlobalBusinessCacheManager.listCallPackages()
            AppLog.warn(TAG, "startNewGlobalBusiness, cache size has overflow, cur = ${AppUtils.maskPackageNames(pkgs)}")
            return
        }
        AppLog.info(TAG, "startNewGlobalBusiness")
        // The global recorder is destroyed before the running businesses start again under new
        // callIds for this scenario; the stream-change report comes last.
        GlobalRecordManager.forceDestroy()
        startRunningBusinesses(newInfo)
        // 埋点
        trackTypeChange(newInfo)
    }

    private const val TAG = "GlobalBusinessRestartManager"
}
