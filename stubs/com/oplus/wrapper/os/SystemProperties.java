/*
 * Stand-in for the phone maker's wrapper com.oplus.wrapper.os.SystemProperties: hands on to the
 * framework's android.os.SystemProperties.
 */
package com.oplus.wrapper.os;

public class SystemProperties {
    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }
}
