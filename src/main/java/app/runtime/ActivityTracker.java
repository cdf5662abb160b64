/*
 * Keeps a stack of weak references to live activities, pushed when the lifecycle callbacks report
 * a creation and removed when they report a destruction. The callbacks only take effect once
 * register has been called with the application. Push and remove are synchronized on the tracker,
 * so lifecycle events cannot interleave their edits to the stack.
 */
package app.runtime;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class ActivityTracker {
    /**
     * The newest activity is on top, and weak references keep this stack from preventing
     * activities being garbage collected.
     */
    private final Stack<WeakReference<Activity>> activities = new Stack<>();

    /**
     * Only the created and destroyed events change the stack; the other callbacks do nothing.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    pushActivity(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    removeActivity(activity);
                }
            };

    /**
     * Null is ignored, and an activity already present is pushed again as a separate entry.
     */
    private synchronized void pushActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        WeakReference<Activity> reference = new WeakReference<>(activity);
        activities.push(reference);
    }

    // Removes the most recent entry whose activity has the same simple class name
    private synchronized void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Scans from the top down so the newest match goes first, skipping cleared references; an
        // exception on an entry is swallowed and the scan moves on. Example: for stack [A1, B,
        // A2], destroying an A removes A2 at index 2.
        for (int i = activities.size() - 1; i >= 0; i--) {
            try {
                WeakReference<Activity> reference = activities.get(i);
                if (reference == null) {
                    continue;
                }
                Activity tmp = reference.get();
                if (tmp == null) {
                    continue;
                }
                String oName = tmp.getClass().getSimpleName();
                if (oName.equals(activity.getClass().getSimpleName())) {
                    activities.remove(i);
                    return;
                }
            } catch (Exception e) {

            }

        }
    }

    public void register(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }
}
