/*
 * Decides whether the scene service needs a fresh app-switch configuration and, if it does, pushes
 * one through that service's content provider. updateSceneserviceConfig drives the flow. It
 * compares a number declared in this app's manifest meta-data with the value last stored in
 * ConfigPrefs, and it reads the scene service's own declared version. Only when the manifest
 * number is larger and the version is at least 1 does it call the provider, with extras built by
 * createUpdateExtras. createUpdateExtras is also where the stored number catches up to the
 * manifest number, but only when the smart voice feature is supported.
 */
package com.coloros.accessibilityassistant.utils

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger

/**
 * Scene Service 工具类
 * 负责与 Scene Service 交互
 */
object SceneServiceUtils {

    /**
     * Reads an integer from the named package's manifest meta-data and gives 0 when the key is
     * absent. Lookup failures, such as an uninstalled package, propagate, so each caller here runs
     * it inside a catch of Throwable.
     */
    private fun getMetaDataInt(packageName: String, name: String): Int {
        val packageManager = AccessibilityApplication.sContext.packageManager
        val info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        return info.metaData.getInt(name, 0)
    }

    /**
     * Scene service 版本号
     */
    @JvmStatic
    fun getSceneserviceSupportMode(): Int {
        // Any failure, including the scene service not being installed, reports version 0, which
        // keeps updateSceneserviceConfig from calling the provider.
        return try {
            val ret = getMetaDataInt("com.coloros.sceneservice", "oplus.sceneservice.ability.appswitch.version")
            AppLog.debug("Utils", "getSceneserviceSupportMode,version:$ret")
            ret
        } catch (e: Throwable) {
            AppLog.error("Utils", "getSceneserviceSupportMode,error ${e.message}")
            0
        }
    }

    /**
     * Scene serivce 是否需要更新
     */
    @JvmStatic
    fun isCallSceneserviceUpdateConfig(): Boolean {
        try {
            val name = AccessibilityApplication.sContext.packageName
            val targetConfig = getMetaDataInt(name, "call_sceneservice_update_config")
            val currentConfig = ConfigPrefs.sceneServiceUpdateConfig
            AppLog.debug("Utils", "isCallSceneserviceUpdateConfig:$targetConfig, $currentConfig")
            // Example: manifest number 3 with stored 2 means an update is pending. Once 3 is
            // stored, this is false until the manifest number rises.
            return currentConfig < targetConfig
        } catch (e: Throwable) {
            AppLog.error("Utils", "isCallSceneserviceUpdateConfig,error ${e.message}")
        }
        return false
    }

    @JvmStatic
    fun createUpdateExtras(): Bundle {
        // Without the smart voice feature the extras are empty and the stored number is left
        // unchanged, so isCallSceneserviceUpdateConfig keeps reporting a pending update on later
        // runs.
        val bundle = if (SmartVoiceDataManger.isSupportSmartVoiceFeature()) {
            val name = AccessibilityApplication.sContext.packageName
            ConfigPrefs.sceneServiceUpdateConfig = getMetaDataInt(name, "call_sceneservice_update_config")
            Bundle().apply {
                putStringArrayList("activityList", SupportAppsUtil.getActivityClassNames())
            }
        } else {
            Bundle()
        }
        return bundle
    }

    @JvmStatic
    fun updateSceneserviceConfig() {
        try {
            val isUpdate = isCallSceneserviceUpdateConfig()
            val supportMode = getSceneserviceSupportMode()
            // Both lookups run before the condition is tested, so the version is read even when no
            // update is pending.
            if (isUpdate && supportMode >= 1) {
                val uri = Uri.parse("content://com.oplus.sceneservice.lightprovider")
                val contentResolver = AccessibilityApplication.sContext.contentResolver
                // createUpdateExtras runs while the arguments are evaluated, so the stored config
                // number can already be advanced before the provider call executes. A throw from
                // the call itself is only logged.
                contentResolver.call(uri, "method_update_appswitch_config", null, createUpdateExtras())
            }
        } catch (throwable: Throwable) {
            AppLog.errorThrowable("Utils", "sceneserivceConfigUpdate: got an exception:", throwable)
        }
    }
}
