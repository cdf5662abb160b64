/*
 * Starts activities so that launch failures are logged rather than thrown. startIntentInTask
 * passes an intent and task id to FlexibleWindowManager and logs any Throwable.
 * startActivitySafely returns true only when startActivity returns normally. It returns false for
 * a null context or intent, or after logging ActivityNotFoundException.
 */
package com.coloros.accessibilityassistant.aikit.common.utils;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oplus.flexiblewindow.FlexibleWindowManager;

public final class ActivityStarter {
    public static final ActivityStarter INSTANCE = new ActivityStarter();

    private ActivityStarter() {
    }

    public static final void startIntentInTask(Intent intent, int taskId) {
        try {
            FlexibleWindowManager.getInstance().startActivityInTask(intent, taskId);
        } catch (Throwable throwable) {
            LogUtils.e("IntentUtils", "startActivityInTask");
        }
    }

    public static final boolean startActivitySafely(Context context, Intent intent, Bundle bundle) {
        boolean started = false;
        if (intent != null && context != null) {
            // Only ActivityNotFoundException is caught here; other exceptions from startActivity
            // reach the caller.
            try {
                if (bundle == null) {
                    // With no options given, the launch is pinned to display 0 through
                    // ActivityOptions.
                    context.startActivity(intent, ActivityOptions.makeBasic().setLaunchDisplayId(0).toBundle());
                } else {
                    context.startActivity(intent, bundle);
                }
                LogUtils.d("IntentUtils", "startActivity: " + intent + ",  options: " + bundle);
                return true;
            } catch (ActivityNotFoundException unused) {
                LogUtils.e("IntentUtils", "error happens in starting activity");
            }
        }
        return started;
    }
}
