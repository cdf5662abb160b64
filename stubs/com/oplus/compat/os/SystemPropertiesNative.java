/*
 * Stand-in for the phone maker's compat class com.oplus.compat.os.SystemPropertiesNative: hands
 * on to the framework's android.os.SystemProperties.
 */
package com.oplus.compat.os;

public class SystemPropertiesNative {
    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }
}
