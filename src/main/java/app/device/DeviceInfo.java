/*
 * Collects device and app facts as strings: OS release, model, brand, locale, this app's version
 * code, build identifiers read from system properties, and region. Each getter except getBrand and
 * getCachedId first returns its static field when it is non-empty, and otherwise looks the value
 * up and stores it. A lookup that yields "" is therefore repeated on every later call.
 * System-property reads go through readProperty, which logs a failure under "DeviceInfoModel" and
 * substitutes the default the caller passed.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import appcontext.AppContextHolder;
import app.util2.LogUtils;
import app.util2.OplusOsUtils;
import com.oplus.wrapper.os.SystemProperties;

public abstract class DeviceInfo {

    /**
     * Each field starts as "", and each getter treats "" as "not read yet", so only non-empty
     * results stay cached.
     */
    private static String cachedId = "";
    private static String model = "";
    private static String romVersion = "";
    private static String osVersion = "";
    private static String appVersionCode = "";
    private static String otaVersion = "";
    private static String displayId = "";
    private static String region = "";
    private static String locale = "";

    public static String getOsVersion() {
        if (!TextUtils.isEmpty(osVersion)) {
            return osVersion;
        }
        String version = Build.VERSION.RELEASE;
        osVersion = version;
        return osVersion;
    }

    public static String getAppVersionCode() {
        String versionCodeStr;
        if (!TextUtils.isEmpty(appVersionCode)) {
            return appVersionCode;
        }
        Context context = AppContextHolder.getContext();
        // readVersionCode gives -1 on failure, which becomes the non-empty "-1"; that string is
        // cached, so a failed lookup is not retried.
        int versionCode = readVersionCode(context);
        versionCodeStr = Integer.toString(versionCode);
        appVersionCode = versionCodeStr;
        return appVersionCode;
    }

    /**
     * Looks up this app's own package in PackageManager with flags 0 and returns its versionCode;
     * any exception is logged with its message and yields -1.
     */
    private static int readVersionCode(Context context) {
        int code = 0;
        int intValue = 0;
        try {
            String str = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(str, 0);
            intValue = packageInfo.versionCode;
            code = intValue;
        } catch (Exception e) {
            String message = e.getMessage();
            String logMessage = "getAppVersionCode" + message;
            String tag = "DeviceInfoModel";
            LogUtils.error(tag, logMessage);
            code = -1;
        }
        return code;
    }

    public static String getDisplayId() {
        if (!TextUtils.isEmpty(displayId)) {
            return displayId;
        }

        String property = readProperty("ro.build.display.id", "");
        displayId = property;
        return displayId;
    }

    public static String getRomVersion() {
        if (!TextUtils.isEmpty(romVersion)) {
            return romVersion;
        }

        // The second key is read first, and the first key is read only when the second yields the
        // default "".
        String property = readPropertyWithFallback("ro.build.version.opporom", "ro.build.version.oplusrom", "");
        if (property != null) {
            int length = property.length();
            if (length != 0) {
                romVersion = property;
                return romVersion;
            }
        }

        // Reached when both properties came back empty; this fixed non-empty value is then cached,
        // so the properties are not read again.
        romVersion = "V1.0.0";
        return romVersion;
    }

    public static String getModel() {
        if (!TextUtils.isEmpty(model)) {
            return model;
        }
        model = Build.MODEL;
        return model;
    }

    /**
     * Read straight from Build on every call and not cached.
     */
    public static String getBrand() { return Build.BRAND; }

    public static String getLocale() {
        if (!TextUtils.isEmpty(locale)) {
            return locale;
        }

        Locale defaultLocale = Locale.getDefault();
        // Locale.toString joins language and country with an underscore, so Locale.US gives
        // "en_US" and this fallback gives "zh_CN".
        if (defaultLocale == null) {
            defaultLocale = Locale.SIMPLIFIED_CHINESE;
        }
        String localeString = defaultLocale.toString();
        locale = localeString;
        return locale;
    }

    public static String getOtaVersion() {
        if (!TextUtils.isEmpty(otaVersion)) {
            return otaVersion;
        }

        String property = readProperty("ro.build.version.ota", "");
        otaVersion = property;
        return otaVersion;
    }

    public static String getRegion() {
        String propertyKey;
        if (!TextUtils.isEmpty(region)) {
            return region;
        }

        // The OS version check only chooses which of two region property keys is read; "CN" is
        // used only when that read throws.
        boolean isAtLeast11_3 = OplusOsUtils.isOplusOsAtLeast11_3();
        if (isAtLeast11_3) {
            propertyKey = "persist.sys.oplus.region";
        }
        else {
            propertyKey = "persist.sys.oppo.region";
        }

        String property = readProperty(propertyKey, "CN");
        region = property;
        return property;
    }

    public static String getCachedId() {
        return cachedId;
    }

    /**
     * defaultValue is used only when SystemProperties.get throws. Any other result, including "",
     * is passed through unchanged.
     */
    private static String readProperty(String key, String defaultValue) {
        String value;
        try {
            value = SystemProperties.get(key);
        }
        catch (Exception e) {
            String message = e.getMessage();
            String msg = key + "UnSupportedApiVersionException: " + message;
            LogUtils.error("DeviceInfoModel", msg);
            value = defaultValue;
        }
        return value;
    }

    // Reads preferredKey first and falls back to key when it only yields the default
    private static String readPropertyWithFallback(String key, String preferredKey, String defaultValue) {
        String value = readProperty(preferredKey, defaultValue);
        // Compared with equals, so when defaultValue is "", an empty preferred value falls through
        // to a second read of key.
        if (value.equals(defaultValue)) {
            value = readProperty(key, defaultValue);
        }
        return value;
    }
}
