/*
 * Stand-in for the phone maker's framework class android.app.OplusNotificationManager (drive
 * mode). Navigation apps are the installed apps that open a map location (geo: intents); the
 * drive-mode switch is kept per user.
 */
package android.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class OplusNotificationManager {
    private static final Map<Integer, Boolean> SUPPRESSED = new HashMap<>();

    public String[] getEnableNavigationApps(int userId) {
        Application app = ActivityThread.currentApplication();
        Set<String> packages = new LinkedHashSet<>();
        if (app != null) {
            Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(geo, 0)) {
                packages.add(info.activityInfo.packageName);
            }
        }
        return packages.toArray(new String[0]);
    }

    /** In drive mode, a navigation app is navigating. */
    public boolean isDriveNavigationMode(String packageName, int userId) {
        if (!isSuppressedByDriveMode(userId)) {
            return false;
        }
        for (String pkg : getEnableNavigationApps(userId)) {
            if (pkg.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSuppressedByDriveMode(int userId) {
        synchronized (SUPPRESSED) {
            return Boolean.TRUE.equals(SUPPRESSED.get(userId));
        }
    }

    public void setSuppressedByDriveMode(boolean isOpen, int userId) {
        synchronized (SUPPRESSED) {
            SUPPRESSED.put(userId, isOpen);
        }
    }
}
