package com.oplus.accessibilityassistant.aikit.runtime.entrance

import android.content.Intent
import android.content.res.Configuration
import android.os.Binder
import android.os.Bundle
import android.os.IBinder

import com.coloros.accessibilityassistant.aikit.common.base.BaseService
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.PackageUtils
import com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceCallback
import com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceInterface
import com.oplus.accessibilityassistant.aikit.runtime.KitRunningTimeManager
import com.oplus.accessibilityassistant.aikit.runtime.container.flexible.BugFixUtils

import java.util.concurrent.ConcurrentHashMap

import kitscene.KitScene

/**
 * 提供ai开放运行时服务
 */
class AISummaryKitEntryService : BaseService(){

    companion object {
        private const val TAG = "AISummaryKitEntryService"
    }

    /**
     * One entry per caller package; a later registration from the same package overwrites the
     * stored recipient.
     */
    private val deathRecipientMap = ConcurrentHashMap<String, ClientDeathRecipient>()
    /**
     * A single stub serves every client; onBind always returns this instance.
     */
    private val kitServiceBinderStub = KitServiceBinder()
    override fun onCreate() {
        super.onCreate()
        LogUtils.info(TAG, "onCreate package:" + this.packageName)
        KitRunningTimeManager.initKitApp(this)
    }

    override fun onBind(intent: Intent?): IBinder {
        LogUtils.info(TAG, "onBind")
        return kitServiceBinderStub
    }

    override fun onUnbind(intent: Intent?): Boolean {
        LogUtils.info(TAG, "onUnbind")
        return super.onUnbind(intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils.info(TAG, "onConfigurationChanged")
        // While a window change is detected, the new configuration is not forwarded to kits at
        // all.
        if(BugFixUtils.checkIsWindowChange()) {
            LogUtils.warning(TAG, "onConfigurationChanged: window change detected, ignore configuration change")
            return
        }
        LogUtils.info(TAG, "onConfigurationChanged, orientation=${newConfig.orientation}")
        KitRunningTimeManager.changeKitConfiguration(newConfig)
    }

    override fun onDestroy() {
        // Read before cleanup: smart voice kits are left running when the service is destroyed.
        val kitName = KitRunningTimeManager.getPendingKitPanelInfo()?.kitName
        LogUtils.info(TAG, "onDestroy, kitName = $kitName")
        if(isSmartVoiceKit(kitName = kitName)) {
            LogUtils.warning(TAG, "onDestroy: pendingKitPanelInfo have smart voice, skip cleanup")
        } else {
            KitRunningTimeManager.recycleKitApp(this)
        }
        super.onDestroy()
    }


    private fun getCallAppPackageName(): String {
        // Binder.getCallingUid gives the remote caller only while an incoming binder call is being
        // handled; elsewhere it returns this process's uid. An unknown uid yields an empty string.
        var packageName = this.packageManager.getNameForUid(Binder.getCallingUid()) ?: ""
        LogUtils.info(TAG, "getCallAppPackageName: $packageName")
        return packageName
    }

    private fun getTopAppPackageName(): String {
        var packageName = PackageUtils.getTopComponentName()?.packageName ?: ""
        LogUtils.info(TAG, "getTopAppPackageName: $packageName")
        return packageName
    }

    /**
     * 判断是否是smartVoice内部的scene
     * @param kitName kit名称
     * @return true表示是smartVoice内部的scene，false表示不是
     */
    private fun isSmartVoiceKit(kitName: String?): Boolean {
        // A null name is never smart voice, so destroying with no pending panel always recycles.
        return kitName != null && (kitName == KitScene.VoiceCall.name
                || kitName == KitScene.VoiceRecording.name
                || kitName == KitScene.VoiceMeeting.name)
    }

    inner class KitServiceBinder : ISummaryKitServiceInterface.Stub() {
        /**
         * 通过场景名称和方法名称调用场景提供的接口能力
         */
        override fun callSummaryKit(sceneName: String, methodName: String, params: Bundle?): Bundle? {
            LogUtils.debug(TAG, "callSummaryKit:$sceneName, $methodName")
            // Calls run with the application context, while create and start pass the service
            // itself.
            return KitRunningTimeManager.callKit(ContextProvider.appContext, getCallAppPackageName(), sceneName, methodName, params)
        }

        /**
         * 通过场景名称创建对应的运行实例
         * @param sceneName 场景名称
         */
        override fun createSummaryKit(sceneName: String) {
            LogUtils.debug(TAG, "createSummaryKit:$sceneName")
            KitRunningTimeManager.createKit(this@AISummaryKitEntryService, getCallAppPackageName(), sceneName);
        }


        override fun detroySummaryKit(sceneName: String) {
            LogUtils.debug(TAG, "destroySummaryKit: sceneName= $sceneName")
            KitRunningTimeManager.destroyKit(getCallAppPackageName(), sceneName, true)
        }

        /**
         * 获取场景生命周期状态
         * @param sceneName 场景名称
         * @return 对应的生命周期状态值
         */
        override fun getSummaryKitLifeState(sceneName: String?): Int {
            val state = KitRunningTimeManager.getKitLifeState(sceneName)
            LogUtils.debug(TAG, "getSummaryKitLifeState: sceneName= $sceneName, $state")
            return state
        }

        /**
         * 运行实例注册生命周期状态回调
         * @param callback 生命周期状态回调接口
         */
        override fun registerCallback(callback: ISummaryKitServiceCallback) {
            LogUtils.debug(TAG, "registerCallback: callback= $callback")
            val callAppPkgName = getCallAppPackageName()
            val deathRecipient = ClientDeathRecipient(callAppPkgName)
            // A link failure, such as an already dead client, is only logged; the callback is
            // still registered and the entry stored.
            callback.asBinder().linkBinderToDeath(deathRecipient) { e ->
                LogUtils.warning(TAG, "registerCallback: linkToDeath error: $e")
            }
            deathRecipientMap[callAppPkgName] = deathRecipient
            KitRunningTimeManager.registerCallback(callAppPkgName, callback)
        }

        /**
         * 启动指定kit的子场景
         */
        override fun startSummaryKit(sceneName: String, params: Bundle?) {
            LogUtils.debug(TAG, "startSummaryKit:$sceneName")
            KitRunningTimeManager.startKit(this@AISummaryKitEntryService, getCallAppPackageName(), sceneName, params)
        }

        /**
         * 停止指定kit的子场景
         */
        override fun stopSummaryKit(sceneName: String) {
            LogUtils.debug(TAG, "stopSummaryKit: sceneName= $sceneName")
            KitRunningTimeManager.stopKit(getCallAppPackageName(), sceneName)
        }

        /**
         * 运行实例反注册生命周期状态回调
         * @param callback 生命周期状态回调接口
         */
        override fun unRegisterCallback(callback: ISummaryKitServiceCallback) {
            LogUtils.debug(TAG, "unRegisterCallback: callback= $callback")
            val callAppPkgName = getCallAppPackageName()
            // Unlinks only if a recipient was stored for this package; the callback is
            // unregistered either way.
            deathRecipientMap[callAppPkgName]?.let {
                callback.asBinder().unlinkBinderFromDeath(it) { e ->
                    LogUtils.error(TAG, "unRegisterCallback: unlinkToDeath error: ${e.message}")
                }
            }
            KitRunningTimeManager.unRegisterCallback(callAppPkgName)
        }

        /**
         * 为 IBinder 建立进程销毁监听
         * @param recipient 死亡监听回调
         * @param onError 连接失败回调
         */
        private fun IBinder.linkBinderToDeath(
            recipient: IBinder.DeathRecipient,
            onError: (Throwable) -> Unit
        ) {
            runCatching {
                // linkToDeath throws RemoteException when the binder is already dead; runCatching
                // hands it to onError.
                linkToDeath(recipient, 0)
            }.onFailure(onError)
        }

        /**
         * 移除 IBinder 进程销毁监听
         * @param recipient 死亡监听回调
         * @param onError 移除失败回调
         */
        private fun IBinder.unlinkBinderFromDeath(
            recipient: IBinder.DeathRecipient,
            onError: (Throwable) -> Unit
        ) {
            runCatching {
                // Dead binders are skipped; other failures, such as a recipient never linked to
                // this binder, go to onError.
                if (isBinderAlive) {
                    unlinkToDeath(recipient, 0)
                }
            }.onFailure { e: Throwable ->
                onError(e)
            }
        }
    }

    inner class ClientDeathRecipient(private val callPackage: String) : IBinder.DeathRecipient {
        /**
         * Runs on a binder thread, hence the concurrent map; it drops the entry and unregisters
         * the package's callback.
         */
        override fun binderDied() {
            deathRecipientMap.remove(callPackage)
            KitRunningTimeManager.unRegisterCallback(callPackage, true)
        }
    }
}
