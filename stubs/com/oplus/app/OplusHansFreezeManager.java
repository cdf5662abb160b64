/*
 * Stand-in for the phone maker's framework class com.oplus.app.OplusHansFreezeManager (the
 * background freezer). It keeps the set of callers that asked to keep running and answers
 * through the connection.
 */
package com.oplus.app;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class OplusHansFreezeManager {
    private static final OplusHansFreezeManager INSTANCE = new OplusHansFreezeManager();
    private final Set<String> keepRunning = new HashSet<>();

    public static OplusHansFreezeManager getInstance() {
        return INSTANCE;
    }

    /** Adds (keep) or drops (!keep) the caller's package; fails with -1 without a context. */
    public void keepBackgroundRunning(Context context, String reason, boolean keep, IOplusProtectConnection connection) {
        if (context == null) {
            if (connection != null) {
                connection.onError(-1);
            }
            return;
        }
        synchronized (keepRunning) {
            if (keep) {
                keepRunning.add(context.getPackageName());
            } else {
                keepRunning.remove(context.getPackageName());
            }
        }
        if (connection != null) {
            connection.onSuccess();
        }
    }
}
