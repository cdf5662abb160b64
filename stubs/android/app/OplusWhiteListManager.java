/*
 * Stand-in for the phone maker's framework class android.app.OplusWhiteListManager (not in
 * android-all): keeps the stage-protect entries (package -> protected until) it is given.
 */
package android.app;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class OplusWhiteListManager {
    private static final Map<String, Long> STAGE_PROTECT = new HashMap<>();

    public OplusWhiteListManager(Context context) {
    }

    /** Protects pkg for timeout milliseconds from now. */
    public void addStageProtectInfo(String pkg, long timeout) {
        synchronized (STAGE_PROTECT) {
            STAGE_PROTECT.put(pkg, SystemClock.elapsedRealtime() + timeout);
        }
    }

    public void removeStageProtectInfo(String pkg) {
        synchronized (STAGE_PROTECT) {
            STAGE_PROTECT.remove(pkg);
        }
    }

}
