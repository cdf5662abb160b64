/*
 * Collects app-wide helpers: package lookups through the application context's PackageManager,
 * checks for clone and foreground users, a day comparison against a stored statistics time, and
 * masking of package names before they are logged. Lookups catch every Throwable and return a
 * fallback value instead. Callers must therefore check for the right fallback: "" for names, -1
 * from getAppUid and 0 from getUidFromPackage.
 */
package com.coloros.accessibilityassistant.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.UserManager
import android.text.TextUtils
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.oplus.multiuser.OplusMultiUserManager
import com.oplus.wrapper.os.UserHandle
import java.text.SimpleDateFormat

object AppUtils {
    /** The version name, with the package's commit and date when withMeta is set; "" if the lookup fails. */
    @JvmStatic
    fun getVersionNameWithMeta(context: Context, pkg: String, withMeta: Boolean): String =
        AppInfoUtils.getVersionNameWithMeta(context, pkg, withMeta) ?: ""

    @JvmStatic
    fun stopSelf() = AppInfoUtils.stopSelf()

    /**
     *   是否是当前时间
     */
    @JvmStatic
    @Synchronized
    fun isSameDay(mContext: Context?, time: Long): Boolean {
        // The context is used only for the null check. The comparison is between
        // ConfigPrefs.getStaticStatisticsTime() and time formatted as year/month/day in the
        // default time zone, so any two moments on the same local calendar day match.
        if (mContext == null) {
            return false
        }
        //否是当前时间
        return TextUtils.equals(ConfigPrefs.getStaticStatisticsTime(), SimpleDateFormat("yyyy/MM/dd").format(time))
    }

    @JvmStatic
    fun getAppName(packageName: String): String {
        val pm = AccessibilityApplication.sContext.packageManager
        var appName = ""
        try {
            val appInfo = pm.getPackageInfo(packageName, 0).applicationInfo
            // If applicationInfo is null, the safe call gives null and toString() turns it into
            // the text "null", not "".
            appName = appInfo?.loadLabel(pm).toString()
        } catch (e: Throwable) {
            AppLog.error("Utils", "getAppName(),error:" + e.message)
        }
        return appName
    }

    @JvmStatic
    fun getAppUid(pkg: String?): Int {
        var uid = -1
        try {
            val pm = AccessibilityApplication.sContext.packageManager
            // A null pkg fails at !! and, like an unknown package, ends in the catch with uid left
            // at -1.
            val info: ApplicationInfo = pm.getApplicationInfo(pkg!!, 0)
            uid = info.uid
            AppLog.debug("Utils", "getAppUid, pkg = ${maskPackageName(pkg)}, id = $uid")
        } catch (e: Throwable) {
            AppLog.error("Utils", "getAppName(),error:" + e.message)
        }
        return uid
    }

    /**
     * 根据包名获取uid
     */
    @JvmStatic
    fun getUidFromPackage(context: Context, packageName: String): Int {
        return try {
            val applicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
            applicationInfo.uid
        } catch (e: Throwable) {
            AppLog.error("Utils", "getUidFromPkg Exception = ${e.message}")
            0
        }
    }

    /**
     * 判断AIPath是否支持
     */
    @JvmStatic
    fun checkAiPathSupport(callback: (Boolean) -> Unit) {
        // The user check runs on the pool thread and the callback is handed to
        // ThreadUtils.postToMainDelayed, so callers must not expect the result synchronously.
        ThreadUtils.executeOnPool {
            val isAIPathSupport = isNotSystemCloneUser()
            AppLog.debug("Utils", "isAIPathSupport: $isAIPathSupport")
            ThreadUtils.postToMainDelayed {
                callback(isAIPathSupport)
            }
        }
    }

    /**
     * 判断当前用户是否不是系统分身用户
     */
    @JvmStatic
    fun isNotSystemCloneUser(): Boolean {
        val isSystemCloneUser = isSystemCloneUser()
        AppLog.debug("Utils", "isSystemCloneUser: $isSystemCloneUser")
        return !isSystemCloneUser
    }

    @JvmStatic
    fun isSystemCloneUser(): Boolean {
        val isSystemClone = OplusMultiUserManager.getInstance().isMultiSystemUserId(UserHandle.myUserId())
        AppLog.debug("Utils", "isSystemCloneUser = $isSystemClone")
        return isSystemClone
    }

    @JvmStatic
    fun isSystemUserForeground(): Boolean {
        var result = true
        try {
            val def = AccessibilityApplication.sContext
            val userManager = def.getSystemService(Context.USER_SERVICE) as? UserManager
            val systemUser = userManager?.isSystemUser
            val isForeground = userManager?.isUserForeground

            // A missing UserManager or a missing value counts as true, as does any exception. Only
            // an explicit false for either check makes the result false; for example, the system
            // user in the background gives false.
            result = systemUser != false
                    && isForeground != false
            AppLog.debug("Utils", "isSystemUserForeground: $systemUser, $isForeground")
        } catch (e: Throwable) {
            AppLog.error("Utils", "isSystemUserForeground: error " + e.message)
        }
        return result
    }

    /**
     * 应用包名掩码处理
     */
    @JvmStatic
    fun maskPackageName(packageName: String?): String {
        if (packageName == null || packageName.length < 8) {
            return ""
        }
        return try {
            // Keeps the last 8 characters and replaces the head with its length plus ***. For
            // example, com.example.demo (16 chars) has head com.exam and becomes 8***ple.demo.
            var pnameHead = packageName.substring(0, packageName.length - 8)
            packageName.replace(pnameHead, "${pnameHead.length}***")
        } catch (e: Throwable) {
            e.message ?: ""
        }
    }

    /**
     * 应用包名掩码处理
     */
    @JvmStatic
    fun maskPackageNames(packageNames: List<String>?): String {
        if (packageNames.isNullOrEmpty()) {
            return ""
        }
        val outPackageName = StringBuilder()
        for (pkg in packageNames) {
            outPackageName.append(maskPackageName(pkg))
            // Each entry ends with a semicolon, so two names give "a;b;". A name shorter than 8
            // characters still adds a lone ";".
            outPackageName.append(";")
        }
        return outPackageName.toString()
    }
}
