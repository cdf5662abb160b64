/*
 * Stand-in for the phone maker's framework class android.app.OplusActivityTaskManager (not in
 * android-all): keeps task-info listeners and tells them the visible tasks of the running app.
 */
package android.app;

import com.oplus.app.OplusTaskInfoChangeListener;

import java.util.ArrayList;
import java.util.List;

public class OplusActivityTaskManager {
    private static final OplusActivityTaskManager INSTANCE = new OplusActivityTaskManager();
    private final List<OplusTaskInfoChangeListener> listeners = new ArrayList<>();

    public static OplusActivityTaskManager getInstance() {
        return INSTANCE;
    }

    public boolean registerTaskInfoChangeListener(OplusTaskInfoChangeListener listener, int type, int flags) {
        if (listener == null) {
            return false;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        return true;
    }

    public boolean unregisterTaskInfoChangeListener(OplusTaskInfoChangeListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    /** Tells every listener the tasks the activity manager now reports. */
    public void notifyVisibleTasksChanged() {
        List<ActivityManager.RunningTaskInfo> tasks = OplusActivityManager.tasks(Integer.MAX_VALUE);
        List<OplusTaskInfoChangeListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (OplusTaskInfoChangeListener l : copy) {
            l.onVisibleTasksInfoChange(new ArrayList<>(tasks));
        }
    }
}
