/*
 * Stand-in for the COUI UI library's status bar tap helper
 * (com.garberex.appcompat.statusbar.COUIStatusBarResponseUtil): while its page is resumed, a tap
 * on the status bar calls the listener, e.g. to scroll a list back to the top. The maker's system
 * UI announces such taps by a broadcast; the stand-in listens for ACTION_STATUS_BAR_CLICKED.
 */
package com.garberex.appcompat.statusbar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class COUIStatusBarResponseUtil {
    /** Told of a tap on the status bar. */
    public interface StatusBarClickListener {
        void onStatusBarClicked();
    }

    /** The broadcast of a tap on the status bar (the stand-in's name for the system UI's notice). */
    static final String ACTION_STATUS_BAR_CLICKED = "com.garberex.appcompat.action.STATUS_BAR_CLICKED";

    private final Activity activity;
    private StatusBarClickListener listener;
    private boolean registered;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onStatusBarClicked();
            }
        }
    };

    public COUIStatusBarResponseUtil(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarClickListener(StatusBarClickListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        if (activity != null && !registered) {
            IntentFilter filter = new IntentFilter(ACTION_STATUS_BAR_CLICKED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // sent by the system UI, another app
                activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(receiver, filter);
            }
            registered = true;
        }
    }

    public void onPause() {
        if (activity != null && registered) {
            activity.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
