/*
 * Creates a kit's entry object by reflection. A class name is read from the host application's
 * manifest meta-data under a fixed key, loaded with the application class loader and built through
 * its no-argument constructor. Each failure is logged and becomes null, so callers get null
 * instead of an exception.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import android.content.pm.PackageManager
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.runtimeinterface.KitApplication

object KitFactory {
    private const val TAG = "KitFactory"
    private const val KIT_ENTRY_CLASS = "summary.entry.application"

    /**
     * 获取kit入口
     */
    private fun fetchKitEntryClass(context: Context): String? {
        return try {
            val ai = context.applicationContext.packageManager.getApplicationInfo(
                context.applicationContext.packageName, PackageManager.GET_META_DATA
            )

            // metaData is null when the application declares none; the resulting exception is
            // caught and yields null.
            ai.metaData.getString(KIT_ENTRY_CLASS)
        } catch (t: Throwable) {
            LogUtils.logError(TAG, "fetchKitEntryClass can't find entry class: ${t.message}")
            null
        }
    }

    private fun newKitEntryClassInstance(context: Context, className: String): KitApplication? {
        try {
            val kitClass = context.applicationContext.classLoader.loadClass(className)
            val constructor = kitClass.getConstructor()
            // A class without a public no-argument constructor, or one that is not a
            // KitApplication, throws here and ends as null.
            return constructor.newInstance() as KitApplication
        } catch (t: Throwable) {
            LogUtils.logErrorWithThrowable(TAG, "getKitEntryServiceInstance failed: ${t.message}", t)
            return null
        }
    }

    fun getKitInstance(context: Context): KitApplication? {
        try {
            val className = fetchKitEntryClass(context)

            // A null class name skips instantiation and falls through to the null return.
            return className?.let {
                newKitEntryClassInstance(context = context, className = className)
            }
        } catch (t: Throwable) {
            LogUtils.logErrorWithThrowable(TAG, "calFeatureMethod failed: ${t.message}", t)
        }
        return null
    }
}
