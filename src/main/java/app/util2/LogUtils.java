/*
 * Gates Android logging behind a debug switch read from the persist.sys.assert.panic system
 * property, prefixing each tag with "TranService-". The static initializer reads the switch once,
 * and registerLogSwitchObserver re-reads it whenever the log_switch_type system setting changes.
 * Error and warn always log, while debug and info log only when the switch is on.
 */
package app.util2;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.oplus.statistics.util.LogUtil;
import com.oplus.wrapper.os.SystemProperties;

public abstract class LogUtils {
    private static final StringBuilder filterBuffer = new StringBuilder();
    private static boolean debuggable;
    private static int logLevel = Log.INFO;

    static {
        // When the switch is on at startup, the statistics library's own debug logging is enabled
        // too; the refresh path never changes that flag.
        if (readDebugSwitch()) {
            debuggable = true;
            LogUtil.setDebug(debuggable);
            updateLogLevel();
        } else {
            debuggable = false;
            updateLogLevel();
        }
    }

    static void refreshLogSwitch(Context context) {
        refreshLogSwitch2(context);
    }

    public static void debug(String tag, String msg) {
        if (debuggable && logLevel <= Log.DEBUG) {
            Log.d("TranService-" + tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable throwable) {
        // Since logLevel is VERBOSE whenever debuggable is true, this overload logs under the same
        // condition as the two-argument one.
        if (debuggable && logLevel <= Log.VERBOSE) {
            Log.d("TranService-" + tag, msg, throwable);
        }
    }

    public static void error(String tag, String msg) {
        Log.e("TranService-" + tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e("TranService-" + tag, msg, throwable);
    }

    /**
     * Masks every odd-indexed character, so "secret" becomes "s*c*e*". It is synchronized because
     * all callers share filterBuffer.
     */
    public static synchronized String filterSensitiveString(String original) {
        if (null == original) return null;
        if (original.isEmpty()) return original;

        filterBuffer.setLength(0);
        try {
            for (int i = 0; i < original.length(); i++) {
                if (i % 2 == 0) {
                    filterBuffer.append(original.charAt(i));
                } else {
                    filterBuffer.append("*");
                }
            }
        } catch (Exception e) {
            Log.e("LogUtils", "filterSensitiveString:" + e.getMessage());
        }
        return filterBuffer.toString();
    }

    public static void info(String tag, String msg) {
        if (debuggable && logLevel <= Log.INFO) {
            Log.i("TranService-" + tag, msg);
        }
    }

    private static void updateLogLevel() {
        if (debuggable) {
            logLevel = Log.VERBOSE;
        } else {
            logLevel = Log.INFO;
        }
    }

    private static boolean readDebugSwitch() {
        try {
            return SystemProperties.getBoolean("persist.sys.assert.panic", false);
        } catch (Exception e) {
            Log.e("TranService", "Exception-" + e.getMessage());
            return false;
        }
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    private static void refreshLogSwitch2(Context context) {
        if (context == null) {
            return;
        }
        // Only the system property is re-read; the context serves as a null guard, and the
        // setting's own value is not used.
        debuggable = readDebugSwitch();
        Log.w("LogUtils", "oppoRefreshLogSwitch sDebuggable : " + debuggable);
        updateLogLevel();
    }

    public static void registerLogSwitchObserver(Context context) {
        // new Handler() binds to the calling thread's Looper, so registration must happen on a
        // thread that has one; onChange then runs on that thread.
        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                LogUtils.refreshLogSwitch(context);
            }
        };
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("log_switch_type"), true, contentObserver);
    }

    public static void warn(String tag, String msg) {
        Log.w("TranService-" + tag, msg);
    }
}
