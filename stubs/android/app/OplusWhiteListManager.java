/*
 * Stand-in for the phone maker's framework class android.app.OplusWhiteListManager (not in
 * android-all): keeps the stage-protect entries (package -> protected until) it is given.
 */
package android.app;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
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

    /** The packages whose protection has not run out yet. */
    public ArrayList<String> getGlobalWhiteList() {
        ArrayList<String> result = new ArrayList<>();
        long now = SystemClock.elapsedRealtime();
        synchronized (STAGE_PROTECT) {
            for (Map.Entry<String, Long> e : STAGE_PROTECT.entrySet()) {
                if (e.getValue() > now) {
                    result.add(e.getKey());
                }
            }
        }
        return result;
    }

    public ArrayList<String> getGlobalWhiteList(int source) {
        return getGlobalWhiteList();
    }

    public ArrayList<String> getGlobalProcessWhiteList() {
        return getGlobalWhiteList();
    }

    /** pkgName alone when it is protected now, else nothing. */
    public ArrayList<String> getStageProtectListFromPkg(String pkgName, int type) {
        ArrayList<String> result = new ArrayList<>();
        if (getGlobalWhiteList().contains(pkgName)) {
            result.add(pkgName);
        }
        return result;
    }
}
