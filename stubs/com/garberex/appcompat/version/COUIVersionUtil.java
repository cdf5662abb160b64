/*
 * Stand-in for the COUI UI library's version helper (com.garberex.appcompat.version.COUIVersionUtil):
 * the phone maker's OS version code, which its system reports through a system property. Where the
 * property is absent (not the maker's OS), the code is 0.
 */
package com.garberex.appcompat.version;

import java.lang.reflect.Method;

public final class COUIVersionUtil {
    static final String VERSION_PROPERTY = "ro.build.version.oplusrom.code";

    private COUIVersionUtil() {
    }

    public static int getOSVersionCode() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method getInt = properties.getMethod("getInt", String.class, int.class);
            Object code = getInt.invoke(null, VERSION_PROPERTY, 0);
            return code instanceof Integer ? (Integer) code : 0;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 0;
        }
    }
}
