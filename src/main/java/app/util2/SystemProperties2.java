package app.util2;

import android.os.SystemProperties;

/**
 * Reads system properties.
 */
public final class SystemProperties2 {
    private SystemProperties2() {
    }

    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
