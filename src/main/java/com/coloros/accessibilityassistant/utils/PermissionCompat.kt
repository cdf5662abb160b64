/*
 * Opens a screen where the user can grant this app's audio recording permission. When the
 * security-permission app's metadata advertises navigateToAppPermissions, that vendor
 * permission-detail screen is used. Otherwise, or if starting it fails, the standard app details
 * settings page opens. The result of the metadata check is kept in a field, so later calls skip
 * the lookup.
 */
package com.coloros.accessibilityassistant.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.ContextCompat

object PermissionCompat {
    private   val TAG = "OS1401PermissionCompat"
    /**
     * Null means not yet known. The field is set only after a successful lookup, so a lookup that
     * throws is tried again on the next call.
     */
    private var isCanNavigateToAppPermissions: Boolean? = null

    private fun canNavigateToAppPermissions(context: Context): Boolean {
        if (isCanNavigateToAppPermissions == null) {
            try {
                val appInfo = context.packageManager?.getApplicationInfo(
                    "com.oplus.securitypermission",
                    PackageManager.GET_META_DATA
                )
                if (appInfo != null) {
                    isCanNavigateToAppPermissions =
                        appInfo.metaData.getBoolean("navigateToAppPermissions", false)
                }
            } catch (e: Throwable) {
                AppLog.error(TAG, "isCanNavigateToAppPermissions error")
            }
        }
        AppLog.debug(TAG, "isCanNavigateToAppPermissions:$isCanNavigateToAppPermissions")
        return isCanNavigateToAppPermissions ?: false

    }

    @JvmStatic
    fun openAppPermissions(context: Context) {
        if (canNavigateToAppPermissions(context)) {
            // The vendor intent names RECORD_AUDIO and this package. A non-activity context needs
            // NEW_TASK to start it.
            val permIntent = Intent("oplus.intent.action.PERMISSION_APP_DETAIL").run {
                val bundle = Bundle()
                bundle.putStringArrayList("permissionList", arrayListOf(Manifest.permission.RECORD_AUDIO))
                bundle.putString("packageName", "com.coloros.accessibilityassistant")
                putExtras(bundle)
            }
            if (context !is Activity) {
                permIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                permIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            try {
                context.startActivity(permIntent)
            } catch (e: Throwable) {
                openAppDetailSettings(context)
            }
        } else {
            openAppDetailSettings(context)
        }
    }

    /**
     * Opens the app details page for this package. NEW_TASK is always set so that any kind of
     * context can start it.
     */
    private fun openAppDetailSettings(context: Context) {
        val permIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        permIntent.data = Uri.parse("package:com.coloros.accessibilityassistant")
        permIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ContextCompat.startActivity(context, permIntent, null)
    }
}
