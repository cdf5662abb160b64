/*
 * Looks up facts about a package through PackageManager: its label, a resized icon, its version
 * string, and whether it is installed or enabled. A further call ends the current process. Each
 * lookup catches any exception, logs it, and returns null, false or an empty Optional instead of
 * throwing. getAppBasicInfo checks installation first and then combines the label and icon lookups
 * into one Pair. The icon passes through IconUtils.zoomDrawable for resizing.
 */
package com.coloros.accessibilityassistant.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Process;
import android.text.TextUtils;

import java.util.Optional;

import kotlin.Pair;

public abstract class AppInfoUtils {
    /**
     * Removes every underscore, so the only underscores in the string joined by
     * getVersionNameWithMeta are its separators. Null or empty input becomes an empty string.
     */
    private static CharSequence stripUnderscores(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.replace("_", "");
    }

    /**
     * Flag 128 is GET_META_DATA. Any failure returns null, including an unknown package.
     */
    public static String getAppName(Context context, String str) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getPackageInfo(str, PackageManager.GET_META_DATA).applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            AppLog.error("AppUtils", "getAppName is Exception" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null for a null context or for a package that isInstalled rejects. Otherwise it
     * returns a Pair of label and icon, and either element can still be null because getAppName
     * and getPackageIcon return null on their own failures.
     */
    public static Pair getAppBasicInfo(Context context, String str) {
        if (context == null) {
            AppLog.warn("AppUtils", "getAppBasicInfo context is null");
            return null;
        }
        if (isInstalled(context, str)) {
            return new Pair(getAppName(context, str), getPackageIcon(context, str));
        }
        return null;
    }

    public static Drawable getPackageIcon(Context context, String str) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Any exception here, such as one for an unknown package, yields null. A scaling
            // failure inside zoomDrawable is handled there and gives back the unscaled icon
            // instead.
            return IconUtils.zoomDrawable(context, packageManager.getApplicationIcon(packageManager.getApplicationInfo(str, PackageManager.GET_META_DATA)));
        } catch (Exception e) {
            AppLog.error("AppUtils", "getPackageIcon is Exception" + e.getMessage());
            return null;
        }
    }

    public static String getVersionName(Context context, String str) {
        return getVersionNameWithMeta(context, str, false);
    }

    // With withMeta set, appends the commit and date from the package's meta-data when both exist.
    public static String getVersionNameWithMeta(Context context, String str, boolean withMeta) {
        String string;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(str, PackageManager.GET_META_DATA);
            string = null;
            if (withMeta) {
                BaseBundle metaData = packageInfo.applicationInfo.metaData;
                if (metaData != null) {
                    Object versionCommit = metaData.get("versionCommit");
                    Object versionDate = metaData.get("versionDate");
                    AppLog.info("AppUtils", "getVersionName, versionCommit = " + versionCommit + "; versionDate = " + versionDate);
                    if (versionDate != null && versionCommit != null) {
                        // Example: versionName 1.0_5, versionCommit a_b and versionDate x give
                        // 1.05_ab_x. A null versionName becomes an empty first part, giving _ab_x.
                        string = TextUtils.concat(stripUnderscores(packageInfo.versionName), "_", stripUnderscores(versionCommit.toString()), "_", stripUnderscores(versionDate.toString())).toString();
                    }
                }
            }
            // Falls back to the plain versionName, which may itself be null, when withMeta is
            // false, when there is no meta-data, or when either key is missing.
            return string == null ? packageInfo.versionName : string;
        } catch (Exception e) {
            AppLog.error("AppUtils", "getVersionName is Exception" + e.getMessage());
            return null;
        }
    }

    public static Optional isAppEnabled(Context context, String str) {
        try {
            // Returns Optional.empty() when this lookup throws, for example for an unknown
            // package. Otherwise it returns the package's enabled flag wrapped as a Boolean.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(str, PackageManager.MATCH_DISABLED_COMPONENTS);
            if (applicationInfo != null) {
                return Optional.of(Boolean.valueOf(applicationInfo.enabled));
            }
        } catch (Exception e) {
            AppLog.error("AppUtils", "isAppEnable is Exception ");
        }
        return Optional.empty();
    }

    public static boolean isInstalled(Context context, String str) {
        if (context == null) {
            AppLog.warn("AppUtils", "isInstall context is null");
            return false;
        }
        try {
            // Only existence matters here. A missing package throws NameNotFoundException, which
            // the catch below turns into false.
            if (context.getPackageManager().getPackageInfo(str, PackageManager.GET_META_DATA) != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            AppLog.warn("AppUtils", "isInstall is Exception ");
            return false;
        }
    }

    public static void stopSelf() {
        AppLog.debug("AppUtils", "stopSelf");
        // Kills the calling process by its own pid, so callers cannot rely on any code after this
        // call running.
        Process.killProcess(Process.myPid());
    }
}
